package com.dradetix.doodletoklive;

/**
 * The signed-in user's values, as FineActivity reads them from Login_chk.dat.
 */
public class Public_val {
    public String public_email = "";
    public String public_password = "";
    public String public_phone_number = "";
    public String public_location = "";
    public String public_myimage = "";
    public String public_profile = "";
}
