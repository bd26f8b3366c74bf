/*
 * A WebView that shows text as styled HTML. The font file, alignment, colours and size from XML
 * attributes become a CSS block. setContents wraps that block around the body text and loads the
 * page against the asset folder. The view stays hidden until the page finishes loading. It then
 * shows itself and runs a script that sends the page's scroll width and height to the "porthole"
 * JavaScript object backed by mContentSize.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;

import java.text.MessageFormat;

public class TextArea extends WebView {

	public static enum TextAlignment {
		LEFT(0),
		CENTER(1),
		RIGHT(2),
		JUSTIFY(3);

		private int value;
		
		TextAlignment(int val) {
			value = val;
		}
		
		public int value() {
			return value;
		}
		
		public String str() {
			return name().toLowerCase();
		}
		
		/**
		 * Values outside 0 to 3 return null.
		 */
		public static TextAlignment fromValue(int val) {
			TextAlignment alignment  = null;
			
			switch (val) {
				case 0: alignment = LEFT; break;
				case 1: alignment = CENTER; break;
				case 2: alignment = RIGHT; break;
				case 3: alignment = JUSTIFY; break;
			}
			
			return alignment;
		}
	}
	
	/**
	 * Calls setContentSize on the object registered as "porthole", passing the html element's full
	 * scroll size.
	 */
	private static final String js_getContentSize = "javascript:(function(){var htmlNode = document.querySelector('html');window.porthole.setContentSize(htmlNode.scrollWidth, htmlNode.scrollHeight); }())";
	private static String sHtmlText = "<html>" +
										"<head>" +
											"<style>" +
												"%s" +
											"</style>" +
										"</head>" +
									  	"<body>%s</body>" +
									  "</html>";
	/**
	 * A MessageFormat pattern: the quoted '{' and '}' become literal CSS braces, and {0} font
	 * file, {1} family name, {2} alignment, {3} text colour and {4} background colour are filled
	 * in.
	 */
	private static String sCssText = "@font-face '{' " +
										 "font-family: {1}; " +
										 "src: url(\"file:///android_asset/{0}\"); " + 
									  "'}' " +
									  "body '{' " +
									  	  "margin: 0; padding: 0; " +
										  "background: {4}; " +
										  "color: {3}; " +
										  "text-align: {2}; " +
										  "font-family: {1};  " + 
										  "-webkit-hyphens: auto; hyphens: auto; " +
									  "'}'";
	
	private String mText;
	private String mCssText;
	private WebContentSize mContentSize;
	
	public TextArea(Context context, AttributeSet attrs) {
		super(context, attrs);		
		if (!isInEditMode())
			init(context, attrs);
	}

	public TextArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		mContentSize = new WebContentSize(this);
		addJavascriptInterface(mContentSize, "porthole");
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setVisibility(GONE);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextArea);
		String fontface = ta.getString(R.styleable.TextArea_fontface);
		// The family name is the file name up to its first dot: "Serif.ttf" gives "Serif".
		String fontName = fontface.substring(0, fontface.indexOf("."));
		String contents = ta.getString(R.styleable.TextArea_contents);
		TextAlignment textAlign = TextAlignment.fromValue(ta.getInteger(R.styleable.TextArea_text_alignment, TextAlignment.LEFT.value()));
		int bgColor = ta.getColor(R.styleable.TextArea_background_color, Color.BLACK);
		int color = ta.getColor(R.styleable.TextArea_text_color, Color.TRANSPARENT);
		String sizeStr = ta.getString(R.styleable.TextArea_text_size);
		int sizeInSP;
		// Only one or two digits followed by "sp" are accepted: "18sp" gives 18, while "18 sp" or
		// "120sp" fall back to the default size.
		if (sizeStr != null && sizeStr.matches("\\d{1,2}sp")) {
			sizeInSP = Integer.valueOf(sizeStr.substring(0, sizeStr.indexOf("sp")));
		} else {
			sizeInSP = Utilities.getDefaultTextSize(context);
		}
		
		WebSettings webSettings = this.getSettings();
		webSettings.setDefaultFontSize(sizeInSP);
		webSettings.setJavaScriptEnabled(true);
	    webSettings.setUseWideViewPort(false);
	    
	    setBackgroundColor(bgColor);
	    
		// str() gives the lowercase enum name, which is a CSS text-align value such as "justify".
		mCssText = MessageFormat.format(sCssText, fontface, fontName, textAlign.str(), Utilities.color2hex(color), Utilities.color2hex(bgColor));
		setContents(contents);
	}
	
	public void setContents(String contents) {
		if (contents == null) contents = "";
		mText = contents;
		// Contents go into the body unescaped, so they are read as HTML markup.
		final String htmlText = String.format(sHtmlText, mCssText, contents);
		final TextArea area = this;
		// A new client is set on each call; when the page loads it shows the view, registers the
		// interface again and runs the size script.
		setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
            	view.setVisibility(View.VISIBLE);
                view.addJavascriptInterface(area.mContentSize, "porthole");                
                view.loadUrl(js_getContentSize);
            }
        });
		
        setVisibility(View.GONE);
        // The asset base URL makes relative links in the contents resolve inside the app's assets.
        loadDataWithBaseURL("file:///android_asset/", htmlText, "text/html", "utf-8", null);
	}
	
	public String getContents() {
		return mText;
	}
}
