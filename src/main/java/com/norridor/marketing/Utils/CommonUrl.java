/*
 * Collects the relative paths of the server's request handlers and of a few static web pages, one
 * field per endpoint, grouped by feature. The .ashx handler paths have no leading slash, and a few
 * sit under a User/ or AppApk/ folder, while the page paths begin with /MobilePage/. All fields
 * are public static and not final, so any code can reassign one and every later reader sees the
 * new value.
 */
package com.norridor.marketing.Utils;

/**
 * Holds only static fields and joins nothing to a host, so each value has to be combined with a
 * base address before a request can use it.
 */
public class CommonUrl {

    //查询手机号码是否已在数据库库中
    public static String requestPhoneHasExist = "GetUserIsRegister.ashx";
    //发送短信验证码接口
    public static String requestSendMsgCodeInfoUrl = "SendMobileVerifyCode.ashx";
    //注册用户信息
    public static String requestRegisterInfoUrl = "RegisterUserInfo.ashx";
    //用户登录接口
    public static String requestLoginInfoUrl = "UserLoginOfPassword.ashx";
    //短信验证码登录接口
    public static String requestLoginMesUrl = "UserLoginOfVerifyCode.ashx";
    //用户密码重置
    public static String requestForgetPasswordUrl = "ResetUserPassword.ashx";
    //修改用户密码接口
    public static String requestEditPasswordUrl = "User/EditPassword.ashx";
    //修改用户头像
    public static String editAvatarUrl = "User/EditUserAvatar.ashx";
    //修改用户个人信息
    public static String requestEditUserInfoUrl = "User/EditUserInfo.ashx";
    //获取登陆设备ID
    public static String requestGetLoginMacIdUrl = "User/GetLoginMacId.ashx";

    //获取轮播图列表
    public static String getHomeBannerUrl = "GetCarouselMapList.ashx";

    //相关网页
    public static String requestUserAgreementUrl = "/MobilePage/useragreement.html";
    /**
     * These values start with a slash, so joining one to a base that already ends in a slash gives
     * a double slash; the .ashx paths start without one.
     */
    public static String requestPrivacyUrl = "/MobilePage/privacyagreement.htm";
    public static String requestHelpInstructionUrl = "/MobilePage/helpnotes.html";
    public static String requestYewuInstructionUrl = "/MobilePage/serviceintroduce.html";
    /**
     * All five page paths share the /MobilePage/ folder, so moving the pages on the server means
     * editing each of these fields.
     */
    public static String requestQiyeInstructionUrl = "/MobilePage/enterintroduce.html";

    //名片数据信息
    //维护保存名片信息接口
    public static String requestSaveBusinessUrl = "SaveBusinessCardToDB.ashx";
    //维护获取名片信息列表接口
    public static String requestGetBusinessUrl = "GetBusinessCardInfoList.ashx";
    //维护修改名片信息记录接口
    public static String requestEditBusinessCardUrl = "ModifyBusinessCardInfoById.ashx";

    //核销记录数据
    //维护保存核销数据信息接口
    public static String requestWriteoffUrl = "Writeoff.ashx";

    //公司基本信息数据
    //维护保存公司基本信息接口
    public static String requestSaveCompanyInfoUrl = "SaveEnterpriseInfoToDB.ashx";
    //维护获取公司企业基本信息列表接口
    public static String requestGetCompanyInfoUrl = "GetEnterpriseInfoList.ashx";

    //业务链接对接数据
    //维护保存新建业务链接信息接口
    public static String requestSaveConnectInfoUrl = "SaveNewWorkConnectInfo.ashx";
    //维护获取业务链接列表接口
    public static String requestGetBusinessListUrl = "GetWorkConnectInfoList.ashx";
    //维护补充完善完服记录信息接口
    public static String requestCompleteWorkInfoUrl = "InpuWorkCompleteInfo.ashx";
    //维护完成业务对接信息接口
    public static String requestCompleteConnectInfoUrl = "CompleteWorkConnectInfoById.ashx";
    //维护修改对接业务相关信息接口
    public static String requestEditCompleteWorkInfoUrl = "ModifyInputComplateInfoById.ashx";
    //维护查询对接业务任务完成信息接口
    public static String requestGetWorkInfoUrl = "GetInputComplateInfo.ashx";

    //行业(公司)类型分层数据
    //维护获取第一层对应的公司及行业类型列表接口
    public static String requestEnterpriseLayerFirstUrl = "GetEnterpriseLayer1DetailsInfo.ashx";
    //维护获取第二层对应的公司及行业类型列表接口
    public static String requestEnterpriseLayerSecondUrl = "GetEnterpriseLayer2DetailsInfo.ashx";
    //维护获取第三层对应的公司及行业类型列表接口
    public static String requestEnterpriseLayerThirdUrl = "GetEnterpriseLayer3DetailsInfo.ashx";
    //维护根据公司名称查询获取其下公司或(行业)列表接口
    public static String requestGetCompanyListUrl = "GetBranchOfficeList.ashx";
    //维护根据公司代码(或名片代码)查询获取对应公司或(行业)详情接口
    public static String requestGetCompanyDetailsUrl = "GetEnterpriseDetailsInfoById.ashx";
    //维护根据行业(如金融业)获取对应代表机构列表接口
    public static String requestEnterpriseDetailsUrl = "GetEnterpriseDetailsInfoByCard.ashx";

    //产品名称数据
    //维护根据大类型获取对应的产品名称列表接口
    public static String requestGetProductListUrl = "GetProductNameByCategoryId.ashx";

    //服务介绍数据库
    //维护获取服务介绍内容列表接口
    public static String requestIntroductionListUrl = "GetServiceIntroductionList.ashx";

    //系统使用次数统计数据
    //维护记录系统设置使用次数接口
    public static String requestCountUsedTimesUrl = "SettingInterfaceUsedTimes.ashx";

    //移动市场团队相关数据接口
    //维护更新推送最新移动市场团队离线数据包接口
    public static String requestPushMarketingTeamUrl = "PushMarketingTeam.ashx";

    //检测APP更新版本接口
    //维护获取最新的APP升级更新版本号接口
    public static String updateAndroidVersionCodeUrl = "AppApk/GetNewAndriod.ashx";

    //获取下载文件IP等资源路径接口
    public static String requestDownloadFilePathUrl = "GetDownloadFilePath.ashx";

    //获取静态网页内快内容标题列表接口
    public static String requestStaticPageContentTitleUrl = "GetStaticPageContentTitle.ashx";

}
