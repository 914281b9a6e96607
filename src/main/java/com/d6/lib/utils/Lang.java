/*
 * Maps language names and codes to and from the int constants EN, AF and AR, and finds a language
 * in a list by ISO 639-2 code. Anything unmatched falls back to English ("en" or EN).
 */
package com.d6.lib.utils;

import java.util.ArrayList;
import java.util.Locale;

public class Lang {
    public static int EN = 0;
    public static int AF = 1;
    public static int AR = 2;

    public static String getLangAbriviation(String language){
        String returnVal;
        // This method also recognises German ("de", "DE", "Deutsch"), which has no int constant.
        if (language.equals("en") || language.equals("EN") || language.equals("English")){
            returnVal = "en";
        }else if (language.equals("af") || language.equals("AF") || language.equals("Afrikaans")){
            returnVal = "af";
        }else if (language.equals("de") || language.equals("DE") || language.equals("Deutsch")){
            returnVal = "de";
        }else if (language.equals("ar") || language.equals("AR") || language.equals("Arabic")){
            returnVal = "ar";
        }else returnVal = "en";
        return returnVal;
    }

    public static int decodeLang(String language){
        int returnVal;
        if (language.equals("en") || language.equals("EN") || language.equals("English")){
            returnVal = EN;
        }else if (language.equals("af") || language.equals("AF") || language.equals("Afrikaans")){
            returnVal = AF;
        }else if (language.equals("ar")){
                returnVal = AR;
        }else returnVal = EN;
        return returnVal;
    }
    public static String encodeLang(int language){
        String returnVal;
        if (language == EN){
            returnVal = "en";
        }else if (language == AF){
            returnVal = "af";
        }else if (language == AR){
            returnVal = "ar";
        } else returnVal = "en";
        return returnVal;
    }

    public static int findPositionInArray(ArrayList<com.d6.lib.models.Lang> languageArray,Locale language) {
        for (int i=0;i<languageArray.size();i++){
            // Compares three-letter ISO codes, so "en" and "eng" match. With no match, position 0
            // is returned.
            if (new Locale(languageArray.get(i).getLocale()).getISO3Language().equals(language.getISO3Language())){
                return i;
            }
        }
        return 0;
    }
}
