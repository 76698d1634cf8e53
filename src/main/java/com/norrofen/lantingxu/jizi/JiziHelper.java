/*
 * Keeps the chosen couplet text in static fields shared across screens and converts it between one
 * string and an array of one-character strings, so "ABC" becomes ["A","B","C"] and back.
 */
package com.norrofen.lantingxu.jizi;

public class JiziHelper {
    public static String jilianWords = "";
    public static String[] jilianWordsArray = new String[0];

    /**
     * 将字符串转化为字符串数组
     */
    public static String[] stringToArray(){
        String[] array = jilianWords.split("(?!^)");
        return array;
    }

    public static String arrayToString() {
        String wordsStr = "";
        for(String word: jilianWordsArray){
            wordsStr += word;
        }
        return wordsStr;
    }
}
