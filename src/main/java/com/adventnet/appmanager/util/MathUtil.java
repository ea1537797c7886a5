package com.adventnet.appmanager.util;

/**
 *
 * This class is a supporting Math Utility for integer
 * 
 */

public class MathUtil{

    /**
     * The method is used to round off to the next highest multiple of 10
     * only for positive integer values
     * E.G. 12 as input will be rounded to 20
     * @param num
     * @return the next nearest multiple of 10
     */
    public static int roundOffNextNearestTen(int num){
        
        if(num < 0){
            //return 0 for negative values
            return 0;
        }
        
        // Exact multiples still move up: 20 gives 30 and 0 gives 10.
        int rem = num % 10;
        num = num + (10-rem);
        // Addition past Integer.MAX_VALUE wraps negative, e.g. 2147483647 + 3, so the result is
        // capped instead.
        if(num < 0){
            return Integer.MAX_VALUE;
        }
        
        return num;
    }
    
}
