package com.dalreren.sdk.sdk;

import android.content.Context;

import com.dalreren.sdk.data.FsuDoInfo;
import com.dalreren.sdk.data.FsuEthernetInfo;
import com.dalreren.sdk.data.FsuMotorInfo;
import com.dalreren.sdk.data.FsuNetworkTransfer;
import com.dalreren.sdk.data.FsuParameterInfo;
import com.dalreren.sdk.data.FsuServerInfo;
import com.dalreren.sdk.data.FsuUserInfo;
import com.dalreren.sdk.data.FsuWirelessInfo;

import java.util.Date;

/**
 * Results come back through the BleGeneraFsuSdkCallback given to init, except generalTransfer,
 * which takes its own callback per call. connect takes the notify UUID as bytes. openOnline here
 * takes Date start and end with no separate time field, unlike the simple interface. restart and
 * reset take a transaction type rather than a cell id. getEvents limits the history to num events.
 * setUpgrade sends the firmware image and its signature as separate arrays, and both are needed.
 * generalTransfer is for downlink commands that have no method of their own here; it sends the
 * FsuNetworkTransfer as given.
 */
public interface BleGeneralFsuSdkInterFace {
    /**
     * 初始化
     * @param context 上下文
     * @param mac mac地址
     * @param md5Key 秘钥
     * @param bleGeneraFsuSdkCallback 返回初始化的回调
     */
    void init(Context context, String mac, String md5Key, BleGeneraFsuSdkCallback bleGeneraFsuSdkCallback);

    /**
     * 连接设备
     * @param notifyUuid 订阅的notify字符串
     */
    void connect(byte[] notifyUuid);

    /**
     * 断开连接
     */
    void disconnect();

    /**
     * 释放资源，防止app内存泄漏
     */
    void destroy();


//    b）透传
    /**
     * 透传，当没有对应的接口并且有对应下行报文的指令时使用该指令
     * @param bytes 数据报文，指令头部等
     * @param bleGeneralTransferCallback 回调返回
     */
    void generalTransfer(FsuNetworkTransfer bytes,
                         BleGeneralTransferCallback bleGeneralTransferCallback);
    // c）获取信息的数据包下行  d）获取信息的数据包回应

    /**
     * 获取FSU信息
     */
    void getFsuInfo();

    /**
     * 获取remote server 的信息
     */
    void getServer();

    /**
     * @param server 设置需要设置服务器的相关信息
     */
    void setServer(FsuServerInfo server);

    /**
     * 获取集中器设置的网络标识
     */
    void getWireless();

    /**
     * @param server 集中器设置的网络信息
     */
    void setWireless(FsuWirelessInfo server);

    /**
     * 设置以太网参数
     * @param fsuEthernetInfo 以太网参数信息
     */
    void setEthernet(FsuEthernetInfo fsuEthernetInfo);

    /**
     * 获取以太网参数信息
     */
    void getEthernet();

    /**
     * 获取PPP参数信息
     */
    void getPpp();
//    e）锁控制协议
    /**
     * 获取物联网锁信息
     */
    void getMotor();

    /**
     * 设置物联网锁信息
     * @param motor 物联网锁信息
     */
    void setMotor(FsuMotorInfo motor);

    /**
     * 物联网锁使用在线开锁的方式
     *
     * @param cellId 锁索引
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param userId 用户id
     */
    void openOnline(int cellId,Date startTime, Date endTime, int userId);
    /**
     * 设置刷卡用户
     */
    void setCardUser(FsuUserInfo fsuUserInfo);

    /**
     * 获取刷卡用户
     */
    void getCardUser(FsuUserInfo.FsuUserOpenInfo userOpenInfo);
//    f）其它协议
    /**
     * 获取FSU时间
     */
    void getFsuTime();

    /**
     * 设置FSU时间
     */
    void setFsuTime(Date date);

    /**
     * 获取开关信息
     */
    void getDo();

    /**
     * 设置开关信息
     */
    void setDo(FsuDoInfo doInfo);

    /**
     * 设置开关状态
     * @param openCell 开关信息
     */
    void actionDo(FsuDoInfo openCell);

    /**
     * 请求FSU状态
     */
    void getFsuStatus();

    /**
     * 设置FSU 设备的名字
     */
    void setFsuDeviceName(String deviceName);

    /**
     * 重启FSU设备
     * @param affairs 重启事务类型
     */
    void restart(int affairs);

    /**
     * 重置设备
     *
     * @param affairs 事务类型
     */
    void reset(int affairs);

    /**
     * 获取FSU 历史事件
     *
     * @param num 事件个数
     */
    void getEvents(int num);


    /**
     * 固件升级
     * @param file 升级软件固件数组
     * @param fileSign 升级固件签名
     */
    void setUpgrade(byte[] file, byte[] fileSign);

    /**
     * 获取设置参数
     */
    void getParameter();

    /**
     * 设置参数
     * @param fsuParameterInfo FSU参数信息
     */
    void setParameter(FsuParameterInfo fsuParameterInfo);

}
