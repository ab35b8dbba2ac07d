package com.brinotix.tonegenerate.library;

public class ToneGenerateNative {

    static {
        // The native library is loaded when the class is first used; if it cannot be found, every
        // method here fails.
        System.loadLibrary("tone_generate");
    }

    /**
     * 开始发送声波，sid和pwd是wifi名和密码，sound_file_path是需要产生的声波文件的路径文件名，
     * server_address是下一步需要连接的服务器地址。
     * @param sid 发送的wifi名
     * @param pwd wifi密码
     * @param sound_file_path 需要产生的声波文件的路径文件名
     * @param server_address 服务器地址
     * @return native方法的返回值
     */
    public static native int ToneGenerate(String sid, String pwd, String sound_file_path, String server_address);

    /**
     * 发送配置结束
     */
    public static native int Exit();

    /**
     * 获取发送声波的服务器相关信息
     * @return 发送声波的服务器相关信息
     */
    public static native String GetID();
}
