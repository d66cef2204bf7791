package com.bravavik.android.nativead;

public interface PopupActivityController {

    /**
     * pop-up shown Tips
     * */
    void popupShow();

    /**
     * pop-up close Tips
     * */
    void popupClose();

    /**
     * Jump to landing page
     * */
    void jump2Land(String url);

    //Open My Prize
    void openMyPrize(String url);
}
