package com.wh2007.welvotia.inter;

import android.app.Activity;
import android.content.Intent;

import com.wh2007.welvotia.mark.MarkScale;
import com.wh2007.welvotia.sscore.WelvoTiaAdapter;

public interface IWelvoTiaManager {

	/**
	 * @param configure 编码配置
	 * @return 初始化结果
	 */
	public int initial(WelvoTiaInitConfig configure);

	public void unInitial();

	public boolean isNotInit();


	//进行中的设置
	/**
	 * @param nFps 帧率
	 * @return 是否修改成功
	 */
	public int setWelvoTiaFps(int nFps);

	/**
	 * @param nScaleMax 最大边
	 * @return 是否修改成功
	 */
	public int setWelvoTiaVideoSize(int nScaleMax);


	//远程命令接受和发送
	/**
	 * @param nEvent 状态命令
	 * @return 是否反馈成功
	 */
	public int onSend(short nEvent);


	//状态设置
	/**
	 * @param context 发起共享的Activity
	 * @param nWidth 宽
	 * @param nHeight 高
	 * @param nFps 帧率
	 * @param nBitrate 码率
	 * @param nMaxSize 最大边
	 * @return 是否启动成功
	 */
	public int startWelvoTia(Activity context, int nWidth, int nHeight, int nFps, int nBitrate, int nMaxSize);

	/**
	 * @return 是否停止成功
	 */
	public int stopWelvoTia();

	/**
	 * 暂停与继续共享
	 * @return 是否暂停成功
	 */
	public int pauseWelvoTia();
	public int pauseWelvoTia(final int nType);
	public int continueWelvoTia();


	//读取屏幕返回值
	public int onStartScreenRecord(final int nResult, final Intent data);
	public WelvoTiaAdapter getWelvoTiaAdapter();


	//屏幕共享数据设置
	public boolean isWelvoTiaPausing();

	public float getWelvoTiaRecordScale();
	public MarkScale getWelvoTiaRemoteScale();
	public long getWelvoTiaID();


	//标注数据
	public int saveWelvoTiaMark(String sBaseSaveDir, String sLogUser);


	/**
	 * 屏幕共享状态反馈
	 */
	public int onNotification(final int stid, final byte[] byData, final int len);
}
