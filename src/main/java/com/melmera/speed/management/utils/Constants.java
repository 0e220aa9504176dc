/*
 * Shared constants: Handler message codes, broadcast action strings, a key string, and fifteen
 * eight-byte command arrays. The arrays are filled in static blocks that run once, in order, when
 * the class is first used. Across the arrays only bytes 1, 2 and 6 vary; byte 0 is always 255 and
 * all other bytes are 0. final fixes only each array reference, so a caller can still overwrite
 * elements, and the change is seen everywhere these arrays are read.
 */
package com.melmera.speed.management.utils;

public class Constants {
    // Handler 消息类型
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * The codes run 1 to 5, counting MESSAGE_STATE_CHANGE above, and differ from the 98 and 100
     * that CodeFormat.stringFilter posts.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    // 广播 action 名称
    public static final String ACTION_DEVICE_NAME = "action.device.name";
    public static final String ACTION_TOAST = "action.toast";
    public static final String ACTION_STATE_CHANGE = "action.state.change";
    public static final String ACTION_READ ="action.read";
    public static final String ACTION_WRITE ="action.write";
    /**
     * The message stringFilter posts when judge is 3.
     */
    public static final int SPECIFIC_SYMBOLS =98;

    public static final String CHOOSE_SPEED = "ChooseSpeed";

    /**
     * 设备id
     */
    public static final byte[] id = new byte[8];
    static {
        // Java bytes are signed, so (byte) 255 stores -1. Its bit pattern is still 0xFF, which
        // Bytes2HexString prints as FF and b & 0xFF reads back as 255.
        id[0]=(byte) 255;
        id[1]=(byte) 85;
        id[2]=(byte) 97;
        id[3]=(byte) 0;
        id[4]=(byte) 0;
        id[5]=(byte) 0;
        id[6]=(byte) 0;
        id[7]=(byte) 0;
    }

    /**
     *版本信息
     */
    public static final  byte[] versions = new byte[8];
    static {
        // Same as id except byte 2, which is 59 here against 97 there.
        versions[0]=(byte) 255;
        versions[1]=(byte) 85;
        versions[2]=(byte) 59;
        versions[3]=(byte) 0;
        versions[4]=(byte) 0;
        versions[5]=(byte) 0;
        versions[6]=(byte) 0;
        versions[7]=(byte) 0;
    }

    /**
     *设备型号
     */
    public static final  byte[] model = new byte[8];
    static {
        // Byte 2 is 60; versions, model and temperature differ from each other only in that byte.
        model[0]=(byte) 255;
        model[1]=(byte) 85;
        model[2]=(byte) 60;
        model[3]=(byte) 0;
        model[4]=(byte) 0;
        model[5]=(byte) 0;
        model[6]=(byte) 0;
        model[7]=(byte) 0;
    }

    /**
     * 查看温度
     */
    public static final  byte[] temperature = new byte[8];
    static {
        // Byte 2 is 57.
        temperature[0]=(byte) 255;
        temperature[1]=(byte) 85;
        temperature[2]=(byte) 57;
        temperature[3]=(byte) 0;
        temperature[4]=(byte) 0;
        temperature[5]=(byte) 0;
        temperature[6]=(byte) 0;
        temperature[7]=(byte) 0;
    }

    /**
     *查看限速
     */
    public static final  byte[] astrictSpeed = new byte[8];
    static {
        // Has the same first three bytes as the five arrays below. Byte 6 is 0 here, while those
        // arrays set it to 30, 60, 90, 120 and 150.
        astrictSpeed[0]=(byte) 255;
        astrictSpeed[1]=(byte) 85;
        astrictSpeed[2]=(byte) 56;
        astrictSpeed[3]=(byte) 0;
        astrictSpeed[4]=(byte) 0;
        astrictSpeed[5]=(byte) 0;
        astrictSpeed[6]=(byte) 0;
        astrictSpeed[7]=(byte) 0;
    }

    /**
     *限速模式一
     */
    public static final  byte[] astrictSpeedthree = new byte[8];
    static {
        // Byte 6 is 30; the five arrays in this run step it up by 30 each.
        astrictSpeedthree[0]=(byte) 255;
        astrictSpeedthree[1]=(byte) 85;
        astrictSpeedthree[2]=(byte) 56;
        astrictSpeedthree[3]=(byte) 0;
        astrictSpeedthree[4]=(byte) 0;
        astrictSpeedthree[5]=(byte) 0;
        astrictSpeedthree[6]=(byte) 30;
        astrictSpeedthree[7]=(byte) 0;
    }
    /**
     *限速模式二
     */
    public static final  byte[] astrictSpeedsix = new byte[8];
    static {
        astrictSpeedsix[0]=(byte) 255;
        astrictSpeedsix[1]=(byte) 85;
        astrictSpeedsix[2]=(byte) 56;
        astrictSpeedsix[3]=(byte) 0;
        astrictSpeedsix[4]=(byte) 0;
        astrictSpeedsix[5]=(byte) 0;
        astrictSpeedsix[6]=(byte) 60;
        astrictSpeedsix[7]=(byte) 0;
    }

    /**
     *限速模式三
     */
    public static final  byte[] astrictSpeednine = new byte[8];
    static {
        astrictSpeednine[0]=(byte) 255;
        astrictSpeednine[1]=(byte) 85;
        astrictSpeednine[2]=(byte) 56;
        astrictSpeednine[3]=(byte) 0;
        astrictSpeednine[4]=(byte) 0;
        astrictSpeednine[5]=(byte) 0;
        astrictSpeednine[6]=(byte) 90;
        astrictSpeednine[7]=(byte) 0;
    }


    /**
     *限速模式四
     */
    public static final  byte[] astrictSpeedTftwo = new byte[8];
    static {
        // 120 lies within the signed byte range of -128 to 127, so it is stored unchanged.
        astrictSpeedTftwo[0]=(byte) 255;
        astrictSpeedTftwo[1]=(byte) 85;
        astrictSpeedTftwo[2]=(byte) 56;
        astrictSpeedTftwo[3]=(byte) 0;
        astrictSpeedTftwo[4]=(byte) 0;
        astrictSpeedTftwo[5]=(byte) 0;
        astrictSpeedTftwo[6]=(byte) 120;
        astrictSpeedTftwo[7]=(byte) 0;
    }

    /**
     *限速模式五
     */
    public static final  byte[] astrictSpeedTfive = new byte[8];
    static {
        // 150 exceeds 127, so the cast stores -106. The bits are 0x96, and b & 0xFF reads back
        // 150.
        astrictSpeedTfive[0]=(byte) 255;
        astrictSpeedTfive[1]=(byte) 85;
        astrictSpeedTfive[2]=(byte) 56;
        astrictSpeedTfive[3]=(byte) 0;
        astrictSpeedTfive[4]=(byte) 0;
        astrictSpeedTfive[5]=(byte) 0;
        astrictSpeedTfive[6]=(byte) 150;
        astrictSpeedTfive[7]=(byte) 0;
    }

    /**
     *远程控制不变
     */
    public static final  byte[] telecontrolInvariant = new byte[8];
    static {
        // Byte 1 is 170, stored as -86, instead of 85, and byte 2 is 58. The five arrays in this
        // group differ only in byte 6, which is 0 here.
        telecontrolInvariant[0]=(byte) 255;
        telecontrolInvariant[1]=(byte) 170;
        telecontrolInvariant[2]=(byte) 58;
        telecontrolInvariant[3]=(byte) 0;
        telecontrolInvariant[4]=(byte) 0;
        telecontrolInvariant[5]=(byte) 0;
        telecontrolInvariant[6]=(byte) 0;
        telecontrolInvariant[7]=(byte) 0;
    }
    /**
     *远程控制加速
     */
    public static final  byte[] telecontrolAccelerate = new byte[8];
    static {
        // Byte 6 is 1.
        telecontrolAccelerate[0]=(byte) 255;
        telecontrolAccelerate[1]=(byte) 170;
        telecontrolAccelerate[2]=(byte) 58;
        telecontrolAccelerate[3]=(byte) 0;
        telecontrolAccelerate[4]=(byte) 0;
        telecontrolAccelerate[5]=(byte) 0;
        telecontrolAccelerate[6]=(byte) 1;
        telecontrolAccelerate[7]=(byte) 0;
    }
    /**
     *远程控制减速
     */
    public final static byte[] telecontrolDeceleration=new byte[8];
    static{
        // Byte 6 is 2.
        telecontrolDeceleration[0]=(byte) 255;
        telecontrolDeceleration[1]=(byte) 170;
        telecontrolDeceleration[2]=(byte) 58;
        telecontrolDeceleration[3]=(byte) 0;
        telecontrolDeceleration[4]=(byte) 0;
        telecontrolDeceleration[5]=(byte) 0;
        telecontrolDeceleration[6]=(byte) 2;
        telecontrolDeceleration[7]=(byte) 0;
    }


    /**
     *远程控制左转
     */
    public final static byte[] telecontrolLeftTurn=new byte[8];
    static{
        // Byte 6 is 3.
        telecontrolLeftTurn[0]=(byte) 255;
        telecontrolLeftTurn[1]=(byte) 170;
        telecontrolLeftTurn[2]=(byte) 58;
        telecontrolLeftTurn[3]=(byte) 0;
        telecontrolLeftTurn[4]=(byte) 0;
        telecontrolLeftTurn[5]=(byte) 0;
        telecontrolLeftTurn[6]=(byte) 3;
        telecontrolLeftTurn[7]=(byte) 0;
    }


    /**
     *远程控制右转
     */
    public final static byte[] telecontrolRightHand=new byte[8];
    static{
        // Byte 6 is 4.
        telecontrolRightHand[0]=(byte) 255;
        telecontrolRightHand[1]=(byte) 170;
        telecontrolRightHand[2]=(byte) 58;
        telecontrolRightHand[3]=(byte) 0;
        telecontrolRightHand[4]=(byte) 0;
        telecontrolRightHand[5]=(byte) 0;
        telecontrolRightHand[6]=(byte) 4;
        telecontrolRightHand[7]=(byte) 0;
    }

}
