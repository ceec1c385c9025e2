package com.dradetix.doodletoklive;

import android.graphics.drawable.Drawable;

/**
 * One row of FineActivity's user list.
 */
public class ListData {
    public Drawable mIcon;
    public String mTitle;
    public String mDate;
    public String mLocation;
    public String idx;
    public String user_image;
}
