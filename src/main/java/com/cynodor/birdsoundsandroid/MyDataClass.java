/*
 * Holds one sound entry made of a drawable id, a display name, a joined name and a raw sound id.
 * displayData builds the full list from the arrayNames string array, resolving each name to a
 * drawable and a raw resource of that same name.
 */
package com.cynodor.birdsoundsandroid;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;

public class MyDataClass {
    /**
     * Holds a drawable resource id as found by getIdentifier, which is 0 when no drawable has that
     * name.
     */
    public Integer imgPath;
    public String imgName;
    public String jointImgName;
    public Integer imgSound;


    public MyDataClass(Integer imgpath, String imgname, String jointimgname, Integer imgsound) {
        this.imgPath = imgpath;
        this.imgName = imgname;
        this.jointImgName = jointimgname;
        this.imgSound = imgsound;
    }

    public Integer getImgPath() {
        return imgPath;
    }

    public void setImgPath(Integer imgpath) {
        this.imgPath = imgpath;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgname) {
        this.imgName = imgname;
    }

    public String getJointImgName() {
        return jointImgName;
    }

    public void setJointImgName(String jointImgName) {
        this.jointImgName = jointImgName;
    }

    public Integer getImgSound() {
        return imgSound;
    }

    public void setImgSound(Integer imgsound) {
        this.imgSound = imgsound;
    }



    /**
     * Each name is split on underscores, and every part goes through
     * Supporter.capitalizeFirstLetter. Parts followed by a space form the display name; parts
     * concatenated form the joined name. For "blue_jay" the display name is cap("blue") + " " +
     * cap("jay") + " ", with a trailing space, and the joined name is cap("blue") + cap("jay").
     */
    public static List<MyDataClass> displayData(List<MyDataClass> lstData, Resources resources, Context context){

        String spaceName = "";
        String jointName = "";

        String[] arrayNames = resources.getStringArray(R.array.arrayNames); //all get from array string

        for (int i = 0; i< arrayNames.length; i++){
            // Lookup by name means each array entry must match a drawable and a raw file name;
            // either id is 0 when no such resource exists.
            int drawableImages = resources.getIdentifier(arrayNames[i], "drawable", context.getPackageName());
            int rawSound = resources.getIdentifier(arrayNames[i], "raw", context.getPackageName());

            // Reset for each entry so names do not accumulate from the previous one.
            spaceName = "";
            jointName = "";

            if (arrayNames[i].contains("_")) {
                String[] splitName = arrayNames[i].split("_");

                for (int j = 0; j < splitName.length; j++) {
                    spaceName = spaceName +  Supporter.capitalizeFirstLetter(splitName[j]) + " ";
                    jointName = jointName + Supporter.capitalizeFirstLetter(splitName[j]);
                }
            } else {
                spaceName = Supporter.capitalizeFirstLetter(arrayNames[i]);
                jointName = Supporter.capitalizeFirstLetter(arrayNames[i]);
            }

            // Appends to the list passed in, so calling this twice on the same list repeats every
            // entry.
            lstData.add(new MyDataClass(drawableImages,spaceName,jointName,rawSound));

        }
        return lstData;
    }




}
