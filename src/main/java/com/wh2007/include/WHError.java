/*
 * Collects numeric result codes as short constants: errSuccess is 0, errUnknownError is -1, and
 * every other code is negative, from -4031 down to -5536. The values fall into rough blocks by
 * their hundreds: -40xx for view, file and storage; -41xx for screen sharing and system version;
 * -42xx for H264 decoding, audio and media files; -43xx for room and network state; -44xx mostly
 * for cameras; -45xx for threads, HTTP and connections; -54xx and -55xx for server, room, account,
 * socket and file errors.
 */
package com.wh2007.include;

/**
 * Fields of an interface are implicitly public, static and final, and each initializer here is a
 * constant expression, so javac copies the value into every class that reads it; after changing a
 * number, recompile every user or it keeps the old value. The type short holds -32768 to 32767, so
 * every value here fits, and a short widens to int with no cast wherever an int is expected. A
 * value's hundreds block is the quickest guide to which area a code belongs to.
 */
public interface WHError {
    /**
     * 空指针错误
     */
    short errNullPoint = -4524;

    /**
     * 未知错误
     */
    short errUnknownError = -1;

    /**
     * 成功
     */
    short errSuccess = 0;

    /**
     * 未找到视频窗口
     */
    short errNoExistView = -4031;

    /**
     * 创建文件失败
     */
    short errCreateFileFailed = -4034;

    /**
     * 写文件失败
     */
    short errFileWriteFailed = -4033;

    /**
     * 创建目录失败
     */
    short errCreateDirFailed = -4035;

    /**
     * 已经在录像
     */
    short errAlreadyShoting = -4032;

    /**
     * 未分配存储权限
     */
    short errNoStoragePermission = -4036;

    /**
     * 无权限
     */
    short errNoPrivilege = -5468;

    /**
     * 目标设备没有授权
     */
    short errDstNoPrivilege = -4133;

    /**
     * 已分享屏幕
     */
    short errAlreadySharing = -4132;

    /**
     * 无法获取MediaProjectionManager
     */
    short errMediaProjectionManager = -4136;

    /**
     * 系统版本过低
     */
    short errLowSystemVersion = -4134;

    /**
     * 正在同步时不允许分享屏幕
     */
    short errTryWelvoTiaWhileSyncing = -4135;

    /**
     * 需要你加入房间后才能操作
     */
    short errNeedJoinRoom = -4333;

    /**
     * 没有网络连接
     */
    short errNoNetwork = -4331;

    /**
     * 达到最大分辨率
     */
    short errResolutionLimit = -4332;

    /**
     * 用户已是管理员
     */
    short errUserAlreadyAdmin = -4334;

    /**
     * 未开始点名
     */
    short errRollCallNotStarted = -4335;

    /**
     * 当前房间不匹配
     */
    short errRoomNotMatching = -4336;

    /**
     * 未找到摄像头
     */
    short errCameraNotExist = -4433;

    /**
     * 摄像头任务已停止
     */
    short errCameraTaskStopped = -4424;

    /**
     * 摄像头已关闭
     */
    short errCameraClosed = -4425;

    /**
     * 不支持的摄像头
     */
    short errUnsupportedCamera = -4434;

    /**
     * 没有摄像头管理器
     */
    short errNoCameraManager = -4435;

    /**
     * 尝试重新连接中
     */
    short errReconnecting = -4529;

    /**
     * 非法参数
     */
    short errIllegalArgument = -4426;

    /**
     * 不支持的摄像头类型
     */
    short errUnsupportedCameraType = -4427;

    /**
     * 连接已断开
     */
    short errDisconnect = -4528;
    /**
     * 不支持打开
     */
    short errUnsupportedOpen = -4428;

    /**
     * 相机任务忙
     */
    short errCameraTaskBusy = -4430;

    /**
     * 无摄像头权限
     */
    short errNoCameraPermission = -4431;

    /**
     * 用户取消
     */
    short errUserCancel = -4432;

    /**
     * 识别码无效
     */
    short errIdentCodeInvalid = -5475;

    /**
     * 设备未就绪
     */
    short errCameraNotReady = -4417;

    /**
     * 设备已断开连接
     */
    short errCameraDisconnected = -4418;

    /**
     * 初始化ImageReader失败
     */
    short errInitImageReaderFailed = -4419;

    /**
     * 获取摄像头方向失败
     */
    short errGetCameraFacingFailed = -4420;

    /**
     * 获取摄像头旋转角度失败
     */
    short errGetCameraOrientationFailed = -4421;

    /**
     * 预览窗口为空
     */
    short errNoPreviewSurface = -4422;

    /**
     * 获取摄像头尺寸失败
     */
    short errGetCameraResolutionFailed = -4423;

    /**
     * 摄像头已启动
     */
    short errCameraAlreadyStart = -4429;

    /**
     * 发言人数已达上限
     */
    short errSpekerMaxSize = -5424;

    /**
     * 企业过期了
     */
    short errEnterpriseExpired = -5423;

    /**
     * 房间不存在
     */
    short errRoomNotFound = -5425;

    /**
     * 房间已被删除
     */
    short errRoomHasBeenDeleted = -5428;

    /**
     * Has no comment of its own; its value -5427 sits in the -542x run of room and enterprise
     * codes, between errRoomNotFound at -5425 and errRoomHasBeenDeleted at -5428.
     */
    short errServerArExpire = -5427;

    /**
     * Its value -5431 lies in the run from -5429 to -5435, beside errFoundNewVersion (-5430) and
     * errDownloadFailed (-5432), next to the version check, download, uncompress,
     * command-connection and center-auth codes.
     */
    short errCloneUpdate = -5431;

    /**
     * 发现新的版本需要升级
     */
    short errFoundNewVersion = -5430;

    /**
     * 当前已经是最新版本，不需要更新
     */
    short errIsLatestVersion = -5429;

    /**
     * 等待中心认证
     */
    short errCenterAuthWaiting = -5435;

    /**
     * 命令连接不存在
     */
    short errCommandConnNotExists = -5434;

    /**
     * 解压异常
     */
    short errUncompressException = -5433;

    /**
     * 下载失败
     */
    short errDownloadFailed = -5432;

    /**
     * 已过期
     */
    short errExpire = -5467;

    /**
     * Its value -5466 lies in the -546x run between errExpire at -5467 and errAccountIsDisabled at
     * -5465, next to errAccountHasDeleted at -5464.
     */
    short errBizID = -5466;

    /**
     * 账号已被禁用
     */
    short errAccountIsDisabled = -5465;

    /**
     * 账号已被删除
     */
    short errAccountHasDeleted = -5464;

    /**
     * 未找到模块
     */
    short errNotFindMdl = -5480;

    /**
     * 不支持的流
     */
    short errUnsupportedstream = -5481;

    /**
     * 收到的包不正确
     */
    short errUnrecvpackage = -5482;

    /**
     * 身份验证没有响应
     */
    short errAuthnoresponse = -5483;

    /**
     * 数据异常
     */
    short errDataexception = -5484;

    /**
     * 房间ID错误
     */
    short errRoomID = -5485;

    /**
     * 已经存在
     */
    short errAlreadyexists = -5486;

    /**
     * 被其他人踢出
     */
    short errKickoutbyanother = -5487;

    /**
     * 密码错误
     */
    short errRoomPwdError = -5488;

    /**
     * 未处理的命令
     */
    short errUnhandledcmd = -5489;

    /**
     * 正忙
     */
    short errIsbusing = -5490;

    /**
     * 超出范围
     */
    short errOutofrange = -5491;

    /**
     * 已达到最大数量
     */
    short errReachMaxSize = -5492;

    /**
     * 未找到
     */
    short errNotFind = -5494;

    /**
     * 可用资源不足
     */
    short errNobuffers = -5496;

    /**
     * 超时
     */
    short errTimeout = -5497;

    /**
     * 正在等待用户退出
     */
    short errWaitingUserExit = -5471;

    /**
     *  房间已锁定
     */
    short errRoomLocked = -5472;

    /**
     *  等待中
     */
    short errWaiting = -5473;

    /**
     *  数据库连接无效
     */
    short errInvalidDbConn = -5474;

    /**
     * 冲突
     */
    short errConflict = -5476;

    /**
     * 被管理员踢出
     */
    short errKickoutByAdmin = -5477;

    /**
     * 房主已退出
     */
    short errOwnerQuit = -5478;

    /**
     * 云端会话已存在
     */
    short errSessionExists = -5479;

    /**
     * 查找网络节点失败
     */
    short errFindnetpointfail = -5499;

    /**
     * 分配网络节点失败
     */
    short errAllocnetpointfail = -5500;

    /**
     * IOCP已经停止运行
     */
    short errIocpstopped = -5501;

    /**
     * IOCP参数对象已经回收
     */
    short errIocpparamrecycle = -5502;

    /**
     * 主动网络已经启动
     */
    short errIsalreadyrunning = -5504;

    /**
     * 启动某一个线程时出错
     */
    short errThreadstartfaild = -5505;

    /**
     * 线程未就绪
     */
    short errThreadnotready = -5506;

    /**
     * 创建多媒体定时器的过程中出错
     */
    short errCreatemmtimerfail = -5507;

    /**
     * 查找一个定时事件时发生错
     */
    short errFindtimereventfail = -5508;

    /**
     * 内部通知长度错误
     */
    short errNotifylenerror = -5509;

    /**
     * 参数错误
     */
    short errParamerror = -5510;

    /**
     * 协议类型错误
     */
    short errProtcoltypeerror = -5511;

    /**
     * 调度包时错误
     */
    short errDispatchpduerror = -5512;

    /**
     * 网络数据包长度错
     */
    short errPdulenerror = -5513;

    /**
     * 获取主机名失败
     */
    short errGethostnamefail = -5514;

    /**
     * 无效的端口号
     */
    short errInvalidport = -5515;

    /**
     * 无效的IP地址
     */
    short errInvalidipaddr = -5516;

    /**
     * 找不到需要的函数接口
     */
    short errGetfuncptrfail = -5517;

    /**
     * 不能重用监听地址
     */
    short errSetsockreuseaddrfail = -5518;

    /**
     * 异步监听的WSASend发生错误
     */
    short errPostsendfail = -5519;

    /**
     * 异步监听的WSARecvFrom发生错误
     */
    short errPostrecvfromfail = -5520;

    /**
     * 异步监听的WSARecv发生错误
     */
    short errPostrecvfail = -5521;

    /**
     * 异步监听的ConnectEx发生错误
     */
    short errPostconnectexfail = -5522;

    /**
     * 异步监听的AcceptEx发生错误
     */
    short errPostacceptexfail = -5523;

    /**
     * 套接口关联IOCP失败
     */
    short errAssocsockiocpfaild = -5524;

    /**
     * A datagram socket sendto() failed.
     */
    short errSendtofail = -5526;

    /**
     * 创建套接口失败
     */
    short errCreatesockfail = -5531;

    /**
     * Recvfrom failed.
     */
    short errRecvfromfail = -5525;

    /**
     * 加载套接口dll库时出错
     */
    short errInitsocklibfail = -5532;

    /**
     * 绑定套接口失败
     */
    short errBindsockfail = -5530;

    /**
     * 监听套接口失败
     */
    short errListensockfail = -5529;

    /**
     * 窗口句柄已被使用
     */
    short errHwndinused = -5495;

    /**
     * 网络还没有连接
     */
    short errNotconnected = -5498;

    /**
     * IOCP参数对象已经存在
     */
    short errIocpparamexists = -5527;

    /**
     * 查找套接口失败
     */
    short errFindsockfail = -5528;

    /**
     * 该函数不支持
     */
    short errNotsupported = -5493;

    /**
     * 被拒绝
     */
    short errReject = -5470;

    /**
     * 操作失败
     */
    short errFailed = -5536;

    /**
     * 同意
     */
    short errAgree = -5469;

    /**
     * 正在进行网络测试
     */
    short errNetTesting = -4535;

    /**
     * 数据缓冲区溢出
     */
    short errDatabufoverflow = -5503;

    /**
     * 文件不存在
     */
    short errFilenotexists = -5535;

    /**
     * 打开文件失败
     */
    short errFileopenfail = -5534;

    /**
     * 读文件失败
     */
    short errFilereadfail = -5533;

    /**
     * 线程已停止
     */
    short errThreadStop = -4514;

    // 数据格式错误
    short errDataFormat = -4513;

    // Http请求错误
    short errHttpFailed = -4515;

    // 没有数据回应
    short errNoRsp = -4512;

    // 抛出异常
    short errThrowException = -4516;

    // 软编H264解码异常
    short errH264SoftDecode = -4232;

    // 硬编H264解码异常
    short errH264HWDecode = -4233;

    // 硬解码H264创建失败
    short errH264HWCreate = -4234;

    // 音频已关闭
    short errAudioClosed = -4235;

    // 媒体文件未初始化
    short errMediaNotInit = -4236;

    // 视频未显示
    short errVideoNotView = -4518;

    // 收发超时
    short errNioNoSendRecvTimeout = -4527;

    // 不能操作自己的视频
    short errOwnVideoNotOp = -4519;

    // 用户在浏览其它用户的视频
    short errUserIsBrowseVideo = -4520;

    // 用户无操作设备权限异常
    short errUserNoOperPrivilegeEx = -4521;

    // 用户名为空
    short errUserNameIsEmpty = -4534;

    // 未知异常
    short errNioConnUnknownError = -4522;

    // 网络事件异常(程序BUG)
    short errNioHandlerExp = -4523;

    // 连接失败
    short errNioConnFailed = -4533;

    // 未找到视频通道
    short errVideoChannelNotFound = -4525;

    // 通道已满(程序BUG)
    short errVideoChannelOverflow = -4526;

    // 接收失败
    short errNioRecvFailed = -4532;

    // 发送失败
    short errNioSendFailed = -4531;

    // 网络异常
    short errNioException = -4530;

}
