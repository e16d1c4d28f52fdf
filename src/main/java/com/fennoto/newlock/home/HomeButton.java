package com.fennoto.newlock.home;

/**
 * A button of the home grid: one grid cell.
 */
public class HomeButton implements MultiItem {
    private int id;
    private String title;
    private int resId;

    public HomeButton(int id, String title, int resId) {
        this.id = id;
        this.title = title;
        this.resId = resId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }
}
