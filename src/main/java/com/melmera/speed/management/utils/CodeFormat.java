/*
 * Static helpers that turn bytes into uppercase hex text and back, read hex byte values from fixed
 * positions of a spaced hex string, and build sixteen-character command strings with the prefix
 * FF553A0000. Others validate user input with regular expressions and do decimal arithmetic
 * through BigDecimal. The position readers assume the layout Stringspace produces, two hex digits
 * then a space per byte, so byte k sits at characters 3k and 3k+1. The only state is static: the
 * constructor stores the Handler that stringFilter posts to, so an instance must exist before
 * stringFilter meets a listed symbol with judge 1 or 3.
 */
package com.melmera.speed.management.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CodeFormat {
    private static String dataOne;
    /**
     * Shared by every instance and every static call; each constructor call replaces it, and it
     * stays null until the first one.
     */
    private static  Handler mmHandler =null;
    /**
     * Writes two uppercase hex digits per byte with no separator; masking with 0xFF stops sign
     * extension, so byte -1 gives FF rather than ffffffff, and {0x0A, -1} gives 0AFF. An empty
     * array gives an empty string.
     */
    public static String Bytes2HexString(byte[] b) {
        String ret = "" ;
        for ( int i = 0 ; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * Uppercase hex of the first length bytes of b (all of them if b is shorter).
     */
    public static String bytesToHexStringTwo(byte[] b, int length) {
        // A negative length makes Arrays.copyOf throw NegativeArraySizeException.
        return Bytes2HexString(java.util.Arrays.copyOf(b, Math.min(length, b.length)));
    }

    /**
     * The characters from start to end of s, or "" when s is shorter.
     */
    public static String cutOutString(int start, int end, String s) {
        return s.length() < end ? "" : s.substring(start, end);
    }

    /**
     * Returns the value of one hex digit in either case; any other character reaches
     * Integer.parseInt, which throws NumberFormatException for a non-digit such as 'g'.
     */
    private static  int ChangeInt( char c) {
        switch (c) {
            case 'A':
            case 'a':
              return 10;
            case 'B':
            case 'b':
                return 11;
            case 'C':
            case 'c':
                return 12;
            case 'D':
            case 'd':
                return 13;
            case 'E':
            case 'e':
                return 14;
            case 'F':
            case 'f':
                return 15;
            default:
                return Integer.parseInt(String.valueOf(c));
        }
    }
    /**
     * 设备信息
     * 四位数字
     */
    public static String FourDigit(String  s){
        // Characters 9-10, 12-13, 15-16 and 18-19 are the hex pairs of bytes 3 to 6, counting from
        // 0, in the spaced layout, joined without spaces; s needs at least 20 characters or charAt
        // throws.
        return String.valueOf(s.charAt(9))+String.valueOf(s.charAt(10))+String.valueOf(s.charAt(12))+String.valueOf(s.charAt(13))
                +String.valueOf(s.charAt(15))+String.valueOf(s.charAt(16))+String.valueOf(s.charAt(18))+String.valueOf(s.charAt(19));
    }
    /**
     * 字符串转byte
     * @param src 需要转换为byte数组的String
     * @return  转换后的byte数组
     */
    private static  String hexString = "0123456789ABCDEF";
    /**
     * Takes two characters per byte, high digit first, after uppercasing so that lowercase input
     * works: "0aff" gives {0x0A, -1}. Null or empty input returns null, and integer halving drops
     * a trailing odd character. A non-hex character maps to -1 in charToByte, which sets the
     * nibble bits to ones instead of throwing.
     */
    public static  byte[] HexString2Bytes(String src){
        byte[] ret;
        if (src == null || src. equals("")) {
            return null ;
        }
        String hex = src.toUpperCase();
        int length = hex.length() / 2 ;
        char [] hexChars = hex.toCharArray();
        ret = new  byte [length];
        for ( int i = 0 ; i < length; i++) {
            int  pos = i * 2 ;
            ret[i] = ( byte ) ((charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1])));
        }
        return ret;
    }
    /**
     * 在字符串中间添加空格
     *     本例中是每隔两个字符添加一个空格
     */
    public static   String Stringspace(String  s){
        // Appends a space after every odd index, so "AABBCC" becomes "AA BB CC " with a trailing
        // space, and the odd-length "ABC" becomes "AB C". Each even-index character is also
        // printed to standard output.
        String  str ="";
        for (int i=0;i<s.length();i++){
            if(i%2==0){
                String  str2="";
                str2 += s.charAt(i);
                str+=str2;
                System.out.println(str2);
            }
            else{
                str +=s.charAt(i)+" ";
            }
        }
        return  str;
    }
    /**
     *计算两位数数
     */
    public static   int asingleturn(String s, int head,int end){

        // Reads the hex digits at head and end as one byte value, high digit first: for "3F" with
        // head 0 and end 1, 3*16+15 = 63. The valueOf and charAt round trip leaves each character
        // unchanged.
        return   (ChangeInt(String.valueOf(s.charAt(head)).charAt(0)))*16+(ChangeInt(String.valueOf(s.charAt(end)).charAt(0)));
    }
    private static  byte charToByte( char c) {
        // Returns the index in the uppercase digit string, so lowercase letters and all other
        // characters give -1; this is why HexString2Bytes uppercases its input first.
        return  ( byte ) "0123456789ABCDEF" .indexOf(c);
    }
    private static  byte uniteBytes( byte src0, byte src1) {
        // Turns two ASCII hex digit bytes into one byte: Byte.decode reads each as 0xN, the first
        // is shifted into the high nibble, and XOR joins the two halves because they share no
        // bits. A non-hex digit makes Byte.decode throw NumberFormatException.
        byte _b0 = Byte.decode( "0x" + new  String( new  byte []{src0})).byteValue();
        _b0 = ( byte ) (_b0 << 4 );
        byte _b1 = Byte.decode( "0x" + new  String( new  byte []{src1})).byteValue();
        return ( byte ) (_b0 ^ _b1);
    }
    /**
     * 设置电机转速
     *前两位为数据
     */
    public static  int  calculateSpeedDigit (String  str){
        int  speed;
        // Reads byte 6 of the spaced layout, characters 18 and 19, as 0 to 255 and caps it at 180:
        // "B4" gives 180, and "C8" (200) also gives 180.
        speed =( ChangeInt(String.valueOf(str.charAt(18)).charAt(0))*16+(ChangeInt(String.valueOf(str.charAt(19)).charAt(0))));
        return  (speed>180)?180:speed;
    }
    /**
     * 设置电机转速
     *前两位为数据
     */
    public static  int  calculate (String  str){
        int  speed;
        // Reads the same byte as calculateSpeedDigit but caps it at 100: "64" gives 100, and "FF"
        // also gives 100.
        speed =( ChangeInt(String.valueOf(str.charAt(18)).charAt(0))*16+(ChangeInt(String.valueOf(str.charAt(19)).charAt(0))));
        return  (speed>100)?100:speed;
    }
    //计算温度的
    public static  int  calculateTemp(String  str){
        int  temperature;
        // Capped at 127: "7F" gives 127, and "80" (128) also gives 127.
        temperature =( ChangeInt(String.valueOf(str.charAt(18)).charAt(0))*16+(ChangeInt(String.valueOf(str.charAt(19)).charAt(0))));
        return  (temperature>127)?127:temperature;
    }
    //计算速度限制
    public static  int  calculateSpeedLimit(String  str){
        return (ChangeInt(String.valueOf(str.charAt(18)).charAt(0))*16+(ChangeInt(String.valueOf(str.charAt(19)).charAt(0))));
    }
    /**
     *计算四位数字
     */
    public static  int  calculateFourDigit (String s){
        // The digits at 15, 16, 18 and 19 form one four-digit hex number from bytes 5 and 6, high
        // to low, computed as t*4096 + th*256 + o. So "12 34" at those places gives 4096+512+52 =
        // 4660, which is 0x1234.
        int  o= (ChangeInt(String.valueOf(s.charAt(18)).charAt(0))*16+(ChangeInt(String.valueOf(s.charAt(19)).charAt(0))));
        int  t= (ChangeInt(String.valueOf(s.charAt(15)).charAt(0)));
        int  th=(ChangeInt(String.valueOf(s.charAt(16)).charAt(0)));
        return  (t*16*16*16+o+th*16*16);
    }
    /**
     *计算四位数字
     */
    public static  int  calculateFourDigits (String s){
        return (ChangeInt(String.valueOf(s.charAt(18)).charAt(0))*16+(ChangeInt(String.valueOf(s.charAt(19)).charAt(0))));
    }
    /**
     * 将字符串的字节转换为以空格分隔的十六进制字符串
     */
    public static   String encode(String s) {
        // Keeps the last input in the static dataOne. getBytes uses the platform default charset,
        // so non-ASCII text yields several bytes per character; each byte becomes two uppercase
        // digits and a space, so "A" gives "41 ".
        dataOne=s;
        byte[] bytes = s.getBytes();
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        //将字节数组中每个字节拆解成2位16进制整数
        for (int i = 0; i < bytes.length; i++) {
            sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
            sb.append(hexString.charAt((bytes[i] & 0x0f))).append(" ");;
        }
        return sb.toString();
    }
    /**
     * 将十六进制字符串还原为字符串
     */
    public static  String decode(String bytes) {
        // Expects unspaced uppercase pairs. A space or a lowercase letter gives indexOf -1 and a
        // byte built from it, so encode's output needs its spaces removed first. An odd length
        // makes charAt(i + 1) throw. "4142" gives "AB" in the default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
        //将每2位16进制整数组装成一个字节
        for (int i = 0; i < bytes.length(); i += 2)
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString.indexOf(bytes.charAt(i + 1))));
        return new String(baos.toByteArray());
    }
    /**
     *发送命令
     */
    public static  String sendOrder(int  a,int  p){
        // Integer.toBinaryString of a negative number has 32 two's-complement digits, so for
        // positive a, characters 24 to 32 are the low byte of -a: a = 10 gives 11110110, which
        // becomes f6. For a of zero or below, the string is too short and the conversion throws.
        String  binaryUn=Integer.toBinaryString(-a);
        String  subStr=cutString(24,32,binaryUn);
        String  zeroOne=binaryString2hexString(subStr);
        // p is written as plain hex, and a single digit gets one leading zero, so only 0 to 255
        // gives a two-digit field. a = 10 and p = 20 give FF553A0000f61400, with the built digits
        // in lowercase.
        String  zeroTwo=Integer. toHexString(p);
        if (zeroOne.length()!=2){
            zeroOne= "0"+zeroOne;
        }
        if (zeroTwo.length()!=2){
            zeroTwo= "0"+zeroTwo;
        }
        return  "FF553A0000"+zeroOne+zeroTwo+"00";
    }
    /**
     * 根据坐标求两点间的直线距离
     */
    public static  int  getLength(float  startX,float startY,float stopX,float stopY){
        // Returns the Euclidean distance truncated toward zero: (0,0) to (3,4) gives 5, and (0,0)
        // to (1,1) gives 1.
        return (int) Math.sqrt(Math.pow(startX-stopX,2)+Math.pow(startY-stopY,2));
    }
    /**
     *发送命令2
     */
    public static  String sendone(int  a,int  p){
        // Writes both arguments as plain hex, padding each to two digits only when it has one: a =
        // 1 and p = 255 give FF553A000001ff00.
        String  zeroOne=Integer. toHexString(a);
        String  zeroTwo=Integer. toHexString(p);
        if (zeroOne.length()!=2){
            zeroOne= "0"+zeroOne;
        }
        if (zeroTwo.length()!=2){
            zeroTwo= "0"+zeroTwo;
        }
        return  "FF553A0000"+zeroOne+zeroTwo+"00";
    }
    /**
     * 截取特定字段
     */
    private static  String cutString(int start,int end,String s){
        // The buffer has a fixed eight characters, so end - start may be at most 8. When s has 30
        // characters or fewer, the buffer stays eight NUL characters. Every call logs s at error
        // level.
        char[] str =new char[8];
        Log.e("cutString",s);
        if (s.length()>30){
            s.getChars(start,end,str,0);
        }
        return new String(str);
    }
    private static String binaryString2hexString(String bString)
    {
        if (bString == null || bString.equals("") || bString.length() % 8 != 0)
            return null;
        StringBuilder tmp = new StringBuilder();
        int iTmp = 0;
        // Each group of four bits becomes one lowercase hex digit, most significant bit first:
        // 11110110 gives f, then 6.
        for (int i = 0; i < bString.length(); i += 4)
        {
            iTmp = 0;
            for (int j = 0; j < 4; j++)
            {
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }
    /**
     *发送命令3
     */
    public static  String sendthree(int  a,int  p){
        // Negates both a and p and keeps the low byte of each, as sendOrder does, so both must be
        // positive: a = 1 and p = 2 give ff and fe, and the result is FF553A0000fffe00.
        String  binaryUn=Integer.toBinaryString(-a);
        String  subStrOne=cutString(24,32,binaryUn);
        String  zeroOne=binaryString2hexString(subStrOne);
        String  binaryTwo=Integer.toBinaryString(-p);
        String  subStrTwo=cutString(24,32,binaryTwo);
        String  zeroTwo=binaryString2hexString(subStrTwo);
        if (zeroOne.length()!=2){
            zeroOne= "0"+zeroOne;
        }
        if (zeroTwo.length()!=2){
            zeroTwo= "0"+zeroTwo;
        }
        return  "FF553A0000"+zeroOne+zeroTwo+"00";
    }
    /**
     *发送命令4
     */
    public static  String sendfour(int  a,int  p){
        // Combines the two forms: a is written as plain hex, as in sendone, and p is negated, as
        // in sendOrder. a = 5 and p = 1 give FF553A000005ff00.
        String  zeroTwo1=Integer. toHexString(a);
        String  binaryTwo=Integer.toBinaryString(-p);
        String  subStrTwo=cutString(24,32,binaryTwo);
        String  zeroTwo=binaryString2hexString(subStrTwo);
       if (zeroTwo1.length()!=2){
            zeroTwo1= "0"+zeroTwo1;
        }
        if (zeroTwo.length()!=2){
            zeroTwo= "0"+zeroTwo;
        }
        return  "FF553A0000"+zeroTwo1+zeroTwo+"00";
    }
    /**
     * 去除特殊字符，发现特殊字符时按 judge 通知 Handler
     */
    public static String stringFilter(String str, int judge) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[`~!@ #$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        // Posts at most once per call, however many matches there are, and only for judge 1
        // (message 100) or judge 3 (Constants.SPECIFIC_SYMBOLS). replaceAll resets
        // the matcher, so find skips no match. Spaces are removed too.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Only the constructor sets mmHandler, so a match with judge 1 or 3 before any CodeFormat
        // exists throws NullPointerException.
        if (m.find()) {
            switch (judge) {
                case 1:
                    mmHandler.obtainMessage(100).sendToTarget();
                    break;
                case 3:
                    mmHandler.obtainMessage(Constants.SPECIFIC_SYMBOLS).sendToTarget();
                    break;
            }
        }
        return m.replaceAll("");
    }
    /**
     * 判断内容信息是否只包含数字、英文、中文
     *
     * @param content 待校验的信息
     * @return 1 纯数字，2 单个英文字母，3 单个汉字，0 其他
     */
    public static int judgeContent(String content) {
            // The number pattern allows zero digits, so an empty string returns 1. The letter and
            // Han patterns each match exactly one character, so "ab" returns 0.
            String regNumber = "[0-9]*";
            String regEnglish = "[a-zA-Z]";
            // 汉字的Unicode编码范围
            String regChinese = "[\u4e00-\u9fa5]";
            if (Pattern.compile(regNumber).matcher(content).matches()) {
                return 1;
            } else if (Pattern.compile(regEnglish).matcher(content).matches()) {
                return 2;
            } else if (Pattern.compile(regChinese).matcher(content).matches()) {
                return 3;
            } else
                return 0;
    }
    /**
     * 邮箱验证
     */
    public static boolean isEmail(String strEmail) {
        String  regex="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}" +
                "\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\" +
                ".)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";;
        Pattern pattern=Pattern.compile(regex);
        Matcher matcher =pattern.matcher(strEmail);
        return matcher.matches();
    }
    /**
     * 只支持手机号码格式13 14 15 17  18开头
     * @param tel
     * @return boolean
     */
    public static boolean isPhone(String tel) {
        // Requires eleven digits in all: a three-digit prefix from the listed 13, 14, 15, 17 and
        // 18 groups, then exactly eight digits. So "13800000000" matches and a twelve-digit number
        // does not.
        String  regex="^(13[0-9]|14[5|7]|15[0|1|2|3|5|6|7|8|9]|18[0|1|2|3|5|6|7|8|9]|17[0|1|2|3|5|6|7|8|9])\\d{8}$";;
        Pattern pattern=Pattern.compile(regex);
        Matcher matcher =pattern.matcher(tel);
        return matcher.matches();
    }
    /**
     * 校验昵称长度，中文字符计2个，其他字符计1个，总长4-15
     *
     * @param str 字符串
     * @return 验证成功返回true，验证失败返回false
     */
    public static boolean verifyNickname(String str) {
        // Null or empty input fails at once. Characters that isChinese accepts count 2 and all
        // others count 1: "ab中" scores 4 and passes, "abc" scores 3 and fails, and sixteen ASCII
        // letters score 16 and fail.
        if (str != null && str.length() != 0) {
            int i = 0;
            for (char c : str.toCharArray()) {
                if (isChinese(c)) {
                    i += 2;
                } else {
                    i += 1;
                }
            }

            if (i >= 4 && i <= 15) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是中文字符
     *
     * @param c 字符
     * @return 是中文返回true，非中文返回false
     */
    private static boolean isChinese(char c) {
        // Besides the CJK ideograph blocks, general punctuation, CJK symbols and the halfwidth and
        // fullwidth forms also count, so a fullwidth comma or an em dash returns true.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
                || (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                || (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
    }
    //是否含有汉字s是你要查的字符串
    public static boolean isCN(String s) {
        try {
            // Every character from U+0080 up takes two or more bytes in UTF-8, so any non-ASCII
            // text returns true, not only Chinese: "é" gives 2 bytes against 1 char.
            int length = s.getBytes("UTF-8").length;
            int lengths = s.length();
            if (length != lengths) {
                return true;
            }
            return false;
        } catch (
                UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Writes a static field, so the Handler of the most recent instance serves every later
     * stringFilter call.
     */
    public CodeFormat( Context context, Handler handler) {
        mmHandler = handler;
    }
    /**
     *字符串转成十六进制
     */
    public static String stringToHex(String str){
        //将字符串转换成字符数组
        char[] chars = str.toCharArray();
        StringBuilder hex = new StringBuilder();
        //遍历数组将每一个字符通过16进制转换成数字加到字符串中
        for(int i=0;i<chars.length;i++){
            // Works on UTF-16 chars rather than bytes, in lowercase, and pads only single digits:
            // 'A' gives "41 ", '中' gives "4e2d ", and '\n' gives "0a ".
            String s=Integer.toHexString(chars[i]);
            if(s.length()==1) {
                s = "0" + s;
            }
            hex.append(s+" ");
        }
        //返回16进制字符串
        return hex.toString();
    }
    /**
     * 精确乘法
     */
    public static  double multiply(double d1, double d2) {
        // Going through Double.toString makes BigDecimal use the short decimal form, so 0.1 * 3
        // gives 0.3 rather than 0.30000000000000004. The exact product is then rounded back to a
        // double.
        BigDecimal bd1 = new BigDecimal(Double.toString(d1));
        BigDecimal bd2 = new BigDecimal(Double.toString(d2));
        return bd1.multiply(bd2).doubleValue();

    }
    /**
     * Divides to scale decimal places using a BigDecimal rounding-mode int: divide(10, 3, 2,
     * BigDecimal.ROUND_HALF_UP) gives 3.33. A zero d2 throws ArithmeticException, and a NaN or
     * infinite input makes the BigDecimal constructor throw NumberFormatException.
     */
    public static  double divide(double d1,double d2,int scale,int round_mode)
    {
        if(scale<0)
        {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1=new BigDecimal(Double.toString(d1));
        BigDecimal b2=new BigDecimal(Double.toString(d2));
        return b1.divide(b2,scale,round_mode).doubleValue();
    }
    /**
     * str must parse as a BigDecimal. round("2.345", 2, ROUND_HALF_UP) gives "2.35", and a scale
     * above the current one pads with zeros, so "2.5" at scale 2 gives "2.50".
     */
    public static String round(String str,int scale,int round_mode)
    {
        if(scale<0)
        {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal originalValue=new BigDecimal(str);

        return originalValue.setScale(scale,round_mode).toString();
    }
}
