package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.widget.base.SelectorMenu;

/**
 * This class represent main container and manages menu, buttons, menu selections and fragmetns about
 * User Settings, EPG Settings, System Settings and Active Transactions
 */

public class MainActivity extends BaseActivity{

	/**
	 * Each settings fragment is created once in onCreate and reused on every tab switch.
	 */
	private UserSettings user;

	private VODTransactions transactions;

	private EPGSettings epg;

	private SystemSettings system;

	private FragmentManager fragmentManager;

	private FragmentTransaction fragmentTransaction;

	private Fragment oldFrag;

	private View inflate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("Translation testing", "MainActivity settings");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		TextView menuTitle = (TextView)findViewById(R.id.menu_caption);

		if(menuTitle != null)
		{
			menuTitle.setText(L10N.getTarget("settings_user/lbl_user_profile", "Profil korisnika"));
		}

		// Check if System settings screen should be opened first,
        // otherwise start with User settings
        Intent starter = getIntent();
		// If the extra is missing, the activity opens on User settings.
		boolean go2settings = starter.getBooleanExtra("go2settings", false);

		SelectorMenu main = (SelectorMenu)findViewById(R.id.main_menu);
		setupActivitySelector(main);

		TabSelectorMenu tabMenu  = (TabSelectorMenu)findViewById(R.id.tabMenu);

		// First selection
		TextView firstSelection = (TextView)findViewById(go2settings ? R.id.system : R.id.user);

		// Inflate everyting below into this one
		inflate = findViewById(R.id.inflate);

		// Creating
		user = new UserSettings();
		system = new SystemSettings();
		epg = new EPGSettings();
		transactions = new VODTransactions();

		// Fragments
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		// Initialise and add default view
		user.init();
		// The transaction adds only the starting fragment. Only the user fragment gets init
		// called.
		fragmentTransaction.add(R.id.inflate, go2settings ? system : user);
		fragmentTransaction.commit();

		// Remember default
		oldFrag = go2settings ? system : user;

		// The transactions tab is hidden for HRT so it cannot be selected there.
		if (App.getCurrentType() == App.Type.HRT ){
			// Hide VOD transactions because these must not be in HRT version
			View transaction = findViewById(R.id.transaction);
			transaction.setVisibility(View.GONE);
		}

		tabMenu.setSelectionListener(new SelectorMenu.SelectionListener() {
			
			@Override
			public void onSelected(View selector) {
				switch (selector.getId()){
					case R.id.user:
						inflate(user);
						 break;
					case R.id.epg:
						inflate(epg);
						 break;
					case R.id.system:
						inflate(system);
						 break;
					case R.id.transaction:
						inflate(transactions);
						 break;
					default:
                        showError(L10N.getTarget("settings/lbl_error", "Greška"),
                                L10N.getTarget("settings/lbl_retry_selection", "Ponovite vaš odabir"));
						 break;
				}
			}
		});

		// This goes through the selection listener, so the first tab is highlighted and shown
		// through the same path as a user tap.
		tabMenu.performSelect(firstSelection);
	}
	
	private void inflate(Fragment frag){
		// Selecting the tab that is already shown does nothing. Every real switch is put on the
		// back stack, so Back returns to the previous tab.
		if (oldFrag != frag){
			oldFrag = frag;
			
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.inflate, frag).addToBackStack(null).commit();
		}
	}
	
}
