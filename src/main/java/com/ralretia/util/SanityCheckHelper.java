/*
 * Masks offensive words in text: a case-insensitive regular expression compiled once at class load
 * matches whole words, and check replaces every match with "[bip]". The word array is not read by
 * check; main prints it joined with '|' when given no argument, and otherwise prints the filtered
 * first argument.
 */
package com.ralretia.util;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SanityCheckHelper {
    
    private static final Pattern fPattern;

    /**
     * Plain word list kept beside the regexp; entries are lower case and some repeat, which has no
     * effect since only main prints it.
     */
    private static final String fInsults[] = {
        "putain", "putasse", "pute", "putes",
        "fils de pute", "putain de ta race", "chiotte", 
        "enculé", "encule", "salaud", "salope", "salop", "salopard", 
        "con", "connard", "connasse", "crétin", "cretin",
        "pd", "pédé", "pédés", 
        "bite", "couille", "burne", "burnes", "facho", "fachiste", "fasciste", 
        "nègre", "scheitze", "nazi", "hitler", "himmler", "goebbels", 
        
        "arschloch", "arsch", 
        "wichser", 
        "wixer", 
        "penner", 
        "arschloch", "schwuchtel", "hinterlader", "schwanzlutscher", "bettnässer", "arschgesicht", 
        "arschficker", "arschgeige", 
        "arsch", 
        "schlammfotze", "fotze", "schleimschei\u00dfer", "schlampe", 
        "schweinehund", "pisser", 
        "mistkerl", 
        
        "fick dich", "fick dich selber", "machs dir selber", "leck mich am arsch", 
        "du kannst mich mal am arsch lecken", "verpiss dich", "halts maul", "halt die fresse", "heil hitler", 
        
        
        "motherfucker", "motherfucking", "fuck", "fuck you", "fucker", "fucking", "fuckin", 
        "bastard", "bastards", 
        "shit", "nigger", "yellow nigger", "cunt", "asshole", "prick", "cock", "cocksucker", "piss", 
        "tits"
    };


    // Alternation of all the words in fInsults, matched as whole words
    private static final String   fRegexp =
        "\\b(?:salop|nazi|piss|(?:co|du\\s+kannst\\s+mich\\s+mal\\s+am\\s+arsch\\s+lecke|(?:puta|fuck|cr[e\u00e9]t)i)n|(?:putain\\s+de\\s+ta\\s+rac|burn|n\u00e8gr|arschgeig|(?:halt\\s+die\\s+fre|(?:put|conn)a)ss|(?:bi|(?:fils\\s+de\\s+|)pu|fa(?:ch|sc)is)t|(?:encu|assho)l|s(?:alo|chlam)p|(?:schei|(?:schlamm|)fo)tz|c(?:hiott|ouill))e|(?:p\u00e9d\u00e9|goebbel|bastard|tit|(?:put|burn)e)s|(?:encul|p\u00e9d)\u00e9|(?:(?:salop|conn|bast)ar|s(?:alau|chweinehun)|p)d|(?:penn|hinterlad|(?:himm|(?:heil\\s+|)hit)l|(?:bettn\u00e4|pi)ss|(?:arschfi|(?:cocks|(?:mother|)f)u)ck|(?:fick\\s+dich|machs\\s+dir)\\s+selb|(?:yellow\\s+|)nigg|wi(?:chs|x)|sch(?:wanzlutsch|leimschei\u00df))er|(?:arschlo|(?:leck\\s+mich\\s+am\\s+|)ars|(?:fick|verpiss)\\s+di)ch|(?:schwuchte|mistker|halts\\s+mau)l|(?:arschgesich|shi|cun)t|(?:mother|)fucking|(?:fu|pri|co)ck|f(?:acho|uck\\s+you))\\b";
    


     // Substitute for all invectives a "[bip]" entry
     static {
        // CASE_INSENSITIVE without UNICODE_CASE folds only ASCII letters, so accented capitals in
        // the input are compared without folding.
        fPattern = Pattern.compile(fRegexp, Pattern.CASE_INSENSITIVE);

    }

    protected SanityCheckHelper() {
    }


    /**
     * Runs the shared compiled pattern over the input and returns a new string; text with no match
     * comes back with the same characters, and a null input makes matcher throw
     * NullPointerException.
     */
    public static String check (String in) {
        Matcher matcher = fPattern.matcher(in);
        
        return matcher.replaceAll("[bip]");
    }


    public static void main(String[] args) {
        StringBuffer buf = new StringBuffer();

        // Each entry is followed by '|', so the printed line ends with a trailing separator.
        for (int i = 0; i < fInsults.length; i++) {
            buf.append(fInsults[i]);
            buf.append('|');
        }

        try {

        // Output is encoded as ISO8859-15 so the accented letters and ß come out as single bytes;
        // if the JVM lacks that charset, only a debug log entry is made and nothing is printed.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(System.out, "ISO8859-15"));
        if (args.length > 0) {
            writer.println(check(args[0]));
        } else {
            writer.println(buf.toString());
        }
        writer.flush();
        } catch (UnsupportedEncodingException uee) {
            Log.logDebug("ISO8859-15 Encoding not supported");
        }
    }
}
