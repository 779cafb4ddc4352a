/*
 * Static fields and helpers shared across the app: device, customer and cloud values, Bluetooth
 * GATT references, boolean flags, fixed command frames kept as hex text, three fixed UUIDs and
 * per-model hex values. Every field is static and most are mutable, so any class in the package
 * can read or change them. The methods convert between hex text, bytes, ASCII and int, compute an
 * XOR checksum over a hex frame, and fit a text size to a box. Others build a random string and
 * check user input against fixed patterns.
 */
package src.filter.eFlow;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudParameter {
    /**
     * Package-private strings start as "" or, where no initialiser is given, null, so readers must
     * allow for both.
     */
    static String time_interval="";
    static String zoneid="";
    static String ipaddress="";

    static String fwversion="";
    static String last_update_time;
    static String install_time;
    static String last_1_date;
    static String last_1_water;
    static String last_1_unit;
    static String last_1_total_water;
    static String last_1_volt;
    static String last_2_date;
    static String last_2_water;
    static String last_2_unit;
    static String last_2_total_water;
    static String last_2_volt;
    static String not_check_date;
    static String average_day_water;
    static String average_month_water;
    static String count_start;
    static String count_end;
    static String update_time;
    static String can_use_date;

    public static String modify_type_insert="Insert";
    public static String modify_type_update="update";

    public static String customer_idcld="";
    public static String boardcodecld="";
    public static String totalwatercld="";
    public static String imeicld="";
    /**
     * Starts equal to modify_type_update, the lower-case value, while modify_type_insert is
     * capitalised; comparisons against these must match that case.
     */
    public static String modify_type=modify_type_update;

    public static String namecld="";
    public static String phonecld="";
    public static String emailcld;
    public static String addresscld="";


    /**
     * Static handles to a GATT characteristic and connection; both are null until assigned.
     */
    public static BluetoothGattCharacteristic characteristiccld;

    public static BluetoothGatt mgattcld;
    public static boolean iswritpwd= false;
    public static boolean iswritssid= false;

    public static String pwdcld;
    public static String mache_namecld="";
    public static String mache_maccld="";
    public static String brandcld = "";
    /**
     * Fields such as typecld, latcld and loncld default to "0" rather than "", while most other
     * text fields here start empty.
     */
    public static String typecld = "0";
    public static String suppliercld = "";
    public static String codedcld = "";
    public static String limitscld = "";
    public static String watercld = "";
    public static String voltcld = "";
    public static String device_datecld = "";
    public static String reg_datecld = "";
    public static String latcld = "0";
    public static String loncld = "0";
    public static boolean fastlogin = false;
    public static boolean firstfastlogin = true;
    public static String waterunitscld = "";
    public static float waterheightcld = 0.60f;
    public static boolean usermode=true;

   public static String remainwater;
   public static boolean iswritespcntwifi= false;
   public static boolean iswritssidpwdlendev= false;

    /**
     * A raw ArrayList, so any object type can be added and readers must cast.
     */
    static ArrayList mData=new ArrayList();
    static boolean isbind=false;
    static boolean midstation=false;
    public static boolean allsetting=false;
    static int powersave;

    static String preeFlow;

    public static boolean isbtconnect=false;

    /**
     * Null until assigned.
     */
    public static BluetoothLeService mBluetoothLeService =null;

    /**
     * Each flag starts false; most share their suffix with a command string below, such as
     * isreadcustiddev and readcustiddev.
     */
    public static boolean isreaddev=false;
    public static boolean isreadcustiddev=false;
    public static boolean isreadunitdev=false;
    public static boolean isreadwaterdev=false;
    public static boolean isreadmachinedev=false;
    public static boolean isreadmakedaydev=false;
    public static boolean isreadmodeldev=false;
    public static boolean isreadtotalwaterdev=false;
    public static boolean isreadpwrdev=false;
    public static boolean isreadmacdev=false;
    public static boolean isreadengeerdev=false;
    public static boolean isendreadengeerdev=false;
    public static boolean isreadregdaydev=false;
    static boolean readengdevinfo=false;

    /**
     * Command frames held as hex text; hexStringToByteArray turns such text into bytes, two
     * characters per byte, and getchecksum can XOR a frame down to one byte.
     */
    static String readdev="5ac000ffffffffffffffffffffffffffffffff";
    static String readcustiddev="5ac100ffffffffffffffffffffffffffffffff";
    static String readunitdev="5ac200ffffffffffffffffffffffffffffffff";
    static String readwaterdev="5ac300ffffffffffffffffffffffffffffffff";
    static String readmachinedev="5ac400ffffffffffffffffffffffffffffffff";
    static String readmakedaydev="5ac500ffffffffffffffffffffffffffffffff";
    static String readmodeldev="5ac600ffffffffffffffffffffffffffffffff";
    static String readtotalwaterdev="5ac700ffffffffffffffffffffffffffffffff";
    static String readmacdev="5ac900ffffffffffffffffffffffffffffffff";
    static String readregdaydev="5acb00ffffffffffffffffffffffffffffffff";

    static String readengeerdev="5aca01020001ffffffffffffffffffffffffff";
    static String endreadengeerdev="5aca01020000ffffffffffffffffffffffffff";
    static String writemidssidpwdlen="5ad001020a1affffffffffffffffffffffffff";
    static String writemidssid="5ad1010affffffffffffffffffffffffffffff";
    static String writemidpwd="5ad2010fffffffffffffffffffffffffffffff";
    static String writespcntwifi="5ad301020001ffffffffffffffffffffffffff";
    static String wssidpwdlength = "5ad00102ffffffffffffffffffffffffff66";


    static String readpwrdev="5ac800ffffffffffffffffffffffffffffffff";
    static String writedev="5ac001ffffffffffffffffffffffffffffffff";

    static float remainw;
    static int rawdatacnt=0;
    static boolean stopdraw=false;
    static boolean stopdrawcircle=false;
    static String writwater="5ac7010400000000ffffffffffffffffffffff";
    static String writregday="5acb010400000000ffffffffffffffffffffff";
    static String writmodeldev="5ac601ffffffffffffffffffffffffffffffff";
    static String writcustiddev="5ac101ffffffffffffffffffffffffffffffff";
    static String writunitdev="5ac201ffffffffffffffffffffffffffffffff";
    static String writtotalwater="5ac3010400000000ffffffffffffffffffffff";
    static String writmachinedev="5ac401ffffffffffffffffffffffffffffffff";
    static String writmakedaydev="5ac501ffffffffffffffffffffffffffffffff";

    static boolean iswritedev=false;
    static boolean iswritewater=false;
    static boolean iswritregday=false;
    static boolean iswaterlow=false;
    static boolean iswritmodeldev=false;
    static boolean iswritcustiddev=false;
    static boolean iswritunitdev=false;
    static boolean iswritetotalwaterdev=false;
    static boolean iswritmachinedev=false;
    static boolean iswritmakedaydev=false;
    static int btrssi = 0;
    static int wifirssi = 0;


    static String mstapassword="";

    /**
     * Built once when the class loads; UUID.fromString throws for text not in the 8-4-4-4-12 form,
     * which would fail class loading.
     */
    static UUID serviceuuid=UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static UUID reguuid=UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    static UUID commonuuid=UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Null until assigned.
     */
    static ArrayList<String> btlist;
    static ArrayList<String> bnmaclist;
    static ArrayList<String> btrsslist;


    static String[] btArray;
    static String[] bnmacArray;
    static String[] btrssArray;

    /**
     * Eight hex digits each; hex2decimal turns such text into an int.
     */
    static String BLE_H12_liter="000002EE";
    static String BLE_H22_liter="000000FA";
    static String BLE_H32_liter="00000238";
    static String BLE_H34_liter="000005F6";
    static String BLE_H66_liter="0000014A";
    static String BLE_H88_liter="00000041";

    static String BLE_H12_gallon="00000B16";
    static String BLE_H22_gallon="000003B2";
    static String BLE_H32_gallon="00000866";
    static String BLE_H34_gallon="00001718";
    static String BLE_H66_gallon="000004E2";
    static String BLE_H88_gallon="000000F6";



    static int alldevcnt=0;
    static int indexdev=0;
    static boolean allconnect=false;
    static boolean disallconnect=false;
    static boolean closeconnect=false;


    static int count=0;
    static boolean alreadybind=false;
    static String preaddress="";

    static boolean allnewdev=false;
    static boolean Dealermode=false;

    /**
     * True whenever getActiveNetworkInfo returns a non-null object; that object's connection state
     * is not read.
     */
    public static boolean isInternetWorking(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads two hex digits per byte, high nibble first, so the text must have even length; e.g.
     * "1f80" gives {0x1F, (byte) 0x80}, that is 31 and -128. An odd length reads one character
     * past the end and throws.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Formats each byte as two lower-case hex digits; Formatter treats a negative byte as
     * unsigned, so (byte) -128 gives "80" and the output is always twice the array length.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));

        }
        return sb.toString();
    }

    /**
     * Parses the frame, folds every byte into the first with XOR and returns it as two upper-case
     * digits, unlike the lower-case bytesToHex. E.g. "0102ff" gives 0x01 ^ 0x02 ^ 0xFF = 0xFC, so
     * "FC". The input text is untouched because the bytes are a fresh array.
     */
    public static String getchecksum(String orginal) {
        byte[] responseBytes = hexStringToByteArray(orginal);
        // XOR of all bytes, accumulated in the first byte
        for(int x1=0; x1<responseBytes.length-1; x1++) {
            responseBytes[0] ^=responseBytes[x1+1];
        }
        String bytes= String.format("%02X",responseBytes[0]);
        // Logs every checksum at error level under tag "ed".
        Log.e("ed","chksm="+bytes);
        return bytes;
    }
    /**
     * Turns each pair of hex digits into one char with that code, e.g. "4869" gives "Hi". An odd
     * length makes the last substring run past the end and throw, and a non-hex pair throws
     * NumberFormatException.
     */
    public static String hexstringtoascii(String orginal)
    {
        StringBuilder consertStrBuildr =new StringBuilder();
        int intBuildr=0,stChar=0;
        char charBuildr;
        while(stChar<orginal.length()){
            intBuildr=Integer.parseInt(orginal.substring(stChar , stChar+2),16);
            charBuildr=(char) intBuildr;   // cast into char
            consertStrBuildr.append(charBuildr);
            stChar=stChar+2; // jump to next characters
        }
        Log.e("ed","ascii="+consertStrBuildr);
        return consertStrBuildr.toString();
    }

    /**
     * Appends each char's code in hex with no padding, so "Hi" gives "4869", but a char below
     * 0x10, such as a tab (9), adds one digit and a char above 0xFF adds three or four.
     */
    static String asciiToHex(String tempStr) {
        char[] chars = tempStr.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            hex.append(Integer.toHexString(chars[i]));
        }
        return hex.toString();
    }

    /**
     * Horner's rule after upper-casing: each digit's index in the table is added to 16 × the value
     * so far, e.g. "1f" gives 1 × 16 + 15 = 31. A character outside 0-9/A-F has index -1 and is
     * added as such. More than eight digits, or eight starting above 7, wrap past
     * Integer.MAX_VALUE.
     */
    public static int hex2decimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = digits.indexOf(c);
            val = 16 * val + d;
        }
        return val;
    }


    /**
     * Takes the remainder mod 16 as the next digit from the right and divides until nothing is
     * left, so 255 gives "FF" and 16 gives "10", upper-case and unpadded; zero and any negative
     * number both return "0".
     */
    public static String decimal2hex(int d) {
        String digits = "0123456789ABCDEF";
        if (d <= 0)
            return "0";
        String hex = "";
        while (d > 0) {
            int digit = d % 16;
            hex = digits.charAt(digit) + hex;
            d = d / 16;
        }
        return hex;
    }

    /**
     * Fits text to a box in two width passes and one height pass, truncating each size to whole
     * pixels. First the size is scaled by boxW over the measured width; e.g. text 60px wide at
     * size 12 in a 300px box gives 300 / 60 × 12 = 60. It is then measured and scaled again at
     * that size. If the font's ascent-to-descent height still exceeds boxH, the size shrinks by
     * boxH over that height. Only the size is returned.
     */
    public static float SetTextSize(String text, int boxW, int boxH) {
        Paint paint = new Paint();
        float textSize = (int) (boxW / paint.measureText(text) * paint.getTextSize());
        paint.setTextSize(textSize);
        textSize = (int) (boxW / paint.measureText(text) * paint.getTextSize());
        paint.setTextSize(textSize);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int FontHeight = fm.descent - fm.ascent;
        if (FontHeight > boxH) {
            textSize = (int) (textSize * ((float) boxH / FontHeight));
            paint.setTextSize(textSize);
        }
        return textSize;
    }


    /**
     * Fills ten slots with characters picked by rounding Math.random() × (length − 1), which keeps
     * each index within the array; the array holds only lower-case letters and digits, and there
     * is no seed, so calls differ.
     */
    public static String getRandomString() {
        char[] randomArray = new char[10];
        char[] beforeShuffle = new char[] { 'a','b', 'c', 'd', 'e', 'f','g','h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's','u', 'u', 'v', 'w', 'x', 'y', 'z' ,'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};

        for (int i = 0; i < randomArray.length; i++) {
            randomArray[i] = (beforeShuffle[(int)Math.round(Math.random()*( beforeShuffle.length-1))]);
        }
        return new String(randomArray);
    }



    /**
     * An instance field, unlike the static members around it; because of the leading and trailing
     * .*, the pattern matches a whole string that holds at least one of the listed ASCII or
     * full-width punctuation marks anywhere.
     */
    String regEx = ".*[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\\\]+.*";



    /**
     * True only for 4 to 12 characters of any kind except line terminators, which . does not
     * match; the input is logged first under tag "ed".
     */
    static boolean checkInputmodel(String model){
        Log.e("ed","input="+model);
        // Use reg exp
        Pattern pattern=Pattern.compile("^.{4,12}$");
        Matcher matcher = pattern.matcher(model);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 1 to 15 ASCII letters or digits; spaces, underscores, non-Latin letters and an empty name
     * all fail.
     */
    static boolean checkdevname(String devname){

        // Use reg exp
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]{1,15}$");
        Matcher matcher = pattern.matcher(devname);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 1 to 20 ASCII letters only, so a name with a space, digit or accent fails.
     */
    static boolean checkusername(String username){

        // Use reg exp
        Pattern pattern = Pattern.compile("^[A-Za-z]{1,20}$");
        Matcher matcher = pattern.matcher(username);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }
    /**
     * 5 to 7 characters of any kind apart from line terminators; only the length is checked.
     */
    static boolean checkInputcustid(String custid){

        // Use reg exp
        Pattern pattern=Pattern.compile("^.{5,7}$");
        Matcher matcher = pattern.matcher(custid);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }


    /**
     * 1 to 7 ASCII digits, so at most 9999999, which fits an int; leading zeros pass, and signs,
     * spaces and decimal points fail.
     */
    static boolean checkInputwater(String water){

        // Use reg exp
        Pattern pattern = Pattern.compile("^[0-9]{1,7}$");
        Matcher matcher = pattern.matcher(water);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }
}
