/*
 * Builds six fixed palettes as 4x3 arrays of fully opaque ARGB colors (alpha 255), and can pick
 * one of them at random. Each builder fills rows 0 to 2 completely but sets only the middle cell
 * of row 3, so cells [3][0] and [3][2] keep the array default 0, which is fully transparent black.
 * getRandomPalette draws an index from 1 to 6, and getPaletteByIndex maps that index to one
 * builder.
 */
package com.zennovan.locker.Utils;

import android.graphics.Color;

import java.util.Random;

public class ColorSchemes {
    public static int[][] getClassicPalette(){
        // Each call allocates a new array, so a caller may change the returned palette without
        // affecting later calls.
        int[][] color = new int[4][3];

        color[0][0] = Color.argb(255,21,133,83);

        color[0][1] = Color.argb(255,0,101,89);

        color[0][2] = Color.argb(255,238,173,9);

        color[1][0] = Color.argb(255,179,48,92);

        color[1][1] = Color.argb(255,182,43,42);

        color[1][2] = Color.argb(255,202,87,34);

        color[2][0] = Color.argb(255,77,33,137);

        color[2][1] = Color.argb(255,87,57,143);

        color[2][2] = Color.argb(255,169,68,137);

        // Only [3][1] is set in the fourth row, here and in every other palette, so code reading
        // [3][0] or [3][2] gets 0.
        color[3][1] = Color.argb(255,8,100,88);

        return color;
    }


    public static int[][] getPastelPalette(){
        int[][] color = new int[4][3];

        color[0][0] = Color.argb(255,231,190,102);

        color[0][1] = Color.argb(255,87,140,140);

        color[0][2] = Color.argb(255,144,176,61);

        color[1][0] = Color.argb(255,170,105,87);

        color[1][1] = Color.argb(255,105,179,161);

        color[1][2] = Color.argb(255,218,218,230);

        color[2][0] = Color.argb(255,133,197,215);

        color[2][1] = Color.argb(255,130,154,154);

        color[2][2] = Color.argb(255,255,136,114);

        color[3][1] = Color.argb(255,116,132,72);


        return color;
    }



    public static int[][] getOceanPalette(){
        int[][] color = new int[4][3];

        color[0][0] = Color.argb(255,205,219,138);

        color[0][1] = Color.argb(255,228,159,26);

        color[0][2] = Color.argb(255,223,115,10);



        color[1][0] = Color.argb(255,13,108,168);

        color[1][1] = Color.argb(255,54,176,194);

        color[1][2] = Color.argb(255,73,132,80);


        color[2][0] = Color.argb(255,20,157,228);

        color[2][1] = Color.argb(255,60,157,124);

        color[2][2] = Color.argb(255,177,153,56);

        color[3][1] = Color.argb(255,28,115,118);


        return color;
    }


    public static int[][] getNeonCyanPalette(){
        int[][] color = new int[4][3];

        color[0][0] = Color.argb(255,0,243,194);

        color[0][1] = Color.argb(255,0,252,255);

        color[0][2] = Color.argb(255,3,218,250);



        color[1][0] = Color.argb(255,28,250,205);

        color[1][1] = Color.argb(255,31,219,253);

        color[1][2] = Color.argb(255,0,238,213);


        color[2][0] = Color.argb(255,16,234,254);

        color[2][1] = Color.argb(255,45,223,234);

        color[2][2] = Color.argb(255,19,197,255);

        color[3][1] = Color.argb(255,15,225,213);


        return color;
    }


    public static int[][] getVividPalette(){
        int[][] color = new int[4][3];

        color[0][0] = Color.argb(255,252,7,93);

        color[0][1] = Color.argb(255,250,51,36);

        color[0][2] = Color.argb(255,255,132,0);



        color[1][0] = Color.argb(255,209,56,242);

        color[1][1] = Color.argb(255,214,196,0);

        color[1][2] = Color.argb(255,60,195,0);


        color[2][0] = Color.argb(255,8,126,245);

        color[2][1] = Color.argb(255,0,180,232);

        color[2][2] = Color.argb(255,0,188,141);

        color[3][1] = Color.argb(255,129,50,255);


        return color;
    }



    /**
     * Every cell of the aqua palette holds the same value as the neon cyan palette, so random
     * picks 1 and 5 look identical.
     */
    public static int[][] getAquaPalette(){
        int[][] color = new int[4][3];

        color[0][0] = Color.argb(255,0,243,194);

        color[0][1] = Color.argb(255,0,252,255);

        color[0][2] = Color.argb(255,3,218,250);


        color[1][0] = Color.argb(255,28,250,205);

        color[1][1] = Color.argb(255,31,219,253);

        color[1][2] = Color.argb(255,0,238,213);


        color[2][0] = Color.argb(255,16,234,254);

        color[2][1] = Color.argb(255,45,223,234);

        color[2][2] = Color.argb(255,19,197,255);

        color[3][1] = Color.argb(255,15,225,213);


        return color;
    }




    public static int[][] getRandomPalette() {
        // A new Random is created on each call, and it is seeded by the library rather than by
        // this code.
        Random rand = new Random();

        // nextInt(6) yields 0 to 5, and adding 1 gives 1 to 6, which matches the six cases below.
        // For example, a draw of 3 becomes 4 and selects the ocean palette.
        int id = rand.nextInt(6) + 1;
        return getPaletteByIndex(id);
    }



    private static int[][] getPaletteByIndex(int i){
        // The blank array is returned only for an index outside 1 to 6, in which case every cell
        // is 0.
        int[][] palette = new int[4][3];

        // Maps the index to a palette: 1 aqua, 2 classic, 3 pastel, 4 ocean, 5 neon cyan, 6 vivid.
        switch (i){
            case 1:
                palette = getAquaPalette();
                break;
            case 2:
                palette = getClassicPalette();
                break;
            case 3:
                palette = getPastelPalette();

                break;
            case 4:
                palette = getOceanPalette();
                break;
            case 5:
                palette = getNeonCyanPalette();
                break;
            case 6:
                palette = getVividPalette();
                break;
            default:
                break;
        }

        return palette;
    }
}
