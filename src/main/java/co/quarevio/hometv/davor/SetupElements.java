/*
 * Computes list and home-screen layout metrics from the shorter side of the default display: how
 * many rows fit, their pixel height, offsets from top and bottom, paddings and the home row count.
 * The constructor does all the work once. The getters return stored values, except getImagePadding
 * and getHomeRows, which adjust them.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.utilities.Utilities;

public class SetupElements {
    private int numberOfElements, elementHeight, listViewHeight, difference, homeRows, fromTop, fromBottom, leftPadding, changeNum, imagePadding, marginText, screenWidth;

    final int paddingDP = 20;
    final int imagePaddingPart = 8;
    final int marginTextDP = 15;
    final int animationPercentage = 30;

    public SetupElements(Context context){
        WindowManager wm;

        // If the window service cannot be fetched, the constructor returns early and every
        // computed field stays 0.
        try {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }catch(Exception e){
            return;
        }

        Display display = wm.getDefaultDisplay();

        ScreenInfo curDisplay = new ScreenInfo(display);
        // Using the shorter side in dp makes the row count the same in portrait and landscape.
        int height = Math.min(curDisplay.getHeightDP(), curDisplay.getWidthDP());
        int heightPX = Math.min(curDisplay.getHeight(), curDisplay.getWidth());
        screenWidth = Math.max(curDisplay.getHeight(), curDisplay.getWidth());

        // E.g. a shorter side of 600 dp falls in the 481 to 720 band and gives 6 rows and 3 home
        // rows.
        if (height < 320) {
            this.numberOfElements = 4;
            this.homeRows = 2;
        } else if (height >= 320 && height <= 480) {
            this.numberOfElements = 5;
            this.homeRows = 2;
        } else if (height > 480 && height <= 720) {
            this.numberOfElements = 6;
            this.homeRows = 3;
        } else {
            this.numberOfElements = 8;
            this.homeRows = 4;
        }

        // changeNum is 3 only for exactly 320 dp and 2 otherwise.
        switch (height) {
            case 320:
                this.changeNum = 3;
                break;
            default:
                this.changeNum = 2;
        }

        // Integer division leaves a remainder in difference, e.g. 1000 px over 6 rows gives 166 px
        // rows, 996 px in total and a difference of 4.
        this.elementHeight = heightPX/numberOfElements;
        this.listViewHeight = elementHeight * numberOfElements;
        this.difference = heightPX  - listViewHeight;

        // Each numberOfElements value set above has a case, so fromTop and fromBottom are always
        // assigned here.
        switch (this.numberOfElements) {
            case 4:
                this.fromBottom = 1;
                this.fromTop = 1;
                break;
            case 5:
                this.fromBottom = 1;
                this.fromTop = 2;
                break;
            case 6:
                this.fromBottom = 2;
                this.fromTop = 2;
                break;
            case 8:
                this.fromBottom = 3;
                this.fromTop = 3;
                break;
        }

        leftPadding = Utilities.getUnitConverter(context).dp2px(paddingDP);
        // A pixel height divided by 8 is used as px directly, e.g. a 180 px element gives 22 px.
        imagePadding = elementHeight/imagePaddingPart;
        marginText = Utilities.getUnitConverter(context).dp2px(marginTextDP);
    }

    public int getNumberOfElements(){
        return numberOfElements;
    }

    public int getElementHeight(){
        return elementHeight;
    }

    public int getDifference(){
        return difference;
    }

    public int getListViewHeight(){
        return listViewHeight;
    }

    public int getNumberFromBottom() {
        return fromBottom;
    }

    public int getNumberFromTop() {
        return fromTop;
    }

    public int getLeftPadding(){
        return leftPadding;
    }

    public int getChangeNum(){
        return changeNum;
    }

    /**
     * Caps the padding at 40 px.
     */
    public int getImagePadding(){
        int max = 40;

        return (imagePadding < max) ? imagePadding : max;
    }

    public int getMarginText(){
        return marginText;
    }

    public int getAnimationPercentage(){
        return animationPercentage;
    }

    /**
     * The HRT app type always gets a single home row, whatever the screen size.
     */
    public int getHomeRows(){
        return App.getCurrentType() == App.Type.HRT ? 1 : homeRows;
    }

    public int getScreenWidth(){
        return screenWidth;
    }
}
