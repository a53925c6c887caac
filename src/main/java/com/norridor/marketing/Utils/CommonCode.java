/*
 * Holds app-wide constants and helpers: activity request codes, numeric ids for network callbacks,
 * a fixed list of bank names, a fixed catalog of product categories, and a lazily created shared
 * instance that carries a click debounce and a province list. The static members need no instance.
 * isFastDoubleClick and listProvince belong to whichever instance they are called on, so callers
 * that want shared state must go through getInstance rather than constructing their own.
 */
package com.norridor.marketing.Utils;

import com.norridor.marketing.homeManager.model.CityListModel;
import com.norridor.marketing.marketManager.model.MyProductListModel;

import java.util.ArrayList;
import java.util.List;

public class CommonCode {

    /**
     * Time of the last accepted call, in epoch milliseconds; it starts at 0, so the first call is
     * never judged fast.
     */
    private long lastClickTime;

    /**
     * Returns true when called less than 5000 ms after the last accepted call and leaves the
     * timestamp alone; otherwise it records now and returns false. Rejected calls don't extend the
     * window: calls at 0, 3000 and 5000 ms after an accepted one return false for the first, then
     * true, then false. A negative gap, as after the system clock moves back, counts as not fast
     * and resets the timestamp.
     */
    public boolean isFastDoubleClick() {
        boolean isFast;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 <= timeD && timeD < 5000) {
            isFast = true;
        } else {
            isFast = false;
            lastClickTime = time;
        }
        return isFast;
    }

    /**
     * Shared instance, created on the first getInstance call; being public and non-final, it can
     * also be read or replaced directly.
     */
    public static CommonCode code;

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static CommonCode getInstance() {
        if (code == null) {
            code = new CommonCode();
        }
        return code;
    }

    /**
     * Hex 0xa0 and 0xa1, that is 160 and 161, distinct from every other request code in this
     * class.
     */
    public static final int REQUEST_CODE_GALLERY = 0xa0;
    public static final int REQUEST_CODE_CAMERA = 0xa1;
    /**
     * 11 and 12 don't collide with the hex codes above or below.
     */
    public static final int SETTINGS_LOCATION_SOURCE = 11;
    public static final int SETTINGS_APPLICATION_DETAILS = 12;

    /**
     * The 0xfa1 to 0xfaf block covers 4001 to 4015, one value per constant with no repeats.
     */
    public static final int REQUESTCODE_Login = 0xfa1;
    public static final int REQUESTCODE_Register = 0xfa2;
    public static final int REQUESTCODE_MesLogin = 0xfa3;
    public static final int REQUESTCODE_PwdReset = 0xfa4;

    public static final int REQUESTCODE_Setting = 0xfa5;

    public static final int REQUESTCODE_Personal = 0xfa6;
    public static final int REQUESTCODE_Nick_Name = 0xfa7;
    public static final int REQUESTCODE_Certification = 0xfa8;
    public static final int REQUESTCODE_BIND_INVITE = 0xfa9;
    public static final int REQUESTCODE_Phone = 0xfaa;
    /**
     * 0xfaf is 4015, the last value of the block, declared here out of numeric order; check the
     * whole block before picking a new code.
     */
    public static final int REQUESTCODE_City_Choose = 0xfaf;

    public static final int REQUESTCODE_Company = 0xfab;
    public static final int REQUESTCODE_Company_Details = 0xfac;
    public static final int REQUESTCODE_Entry_List = 0xfad;
    public static final int REQUESTCODE_Entry_Information = 0xfae;

    // 网络请求回调标识
    public static final int REQUEST_IS_REGISTER = 1001;
    /**
     * Callback ids run from 1001 to 1101 in groups by tens; values such as 1010 to 1014 are
     * unassigned, and no value repeats.
     */
    public static final int REQUEST_SEND_CODE = 1002;
    public static final int REQUEST_REGISTER = 1003;
    public static final int REQUEST_LOGIN = 1004;
    public static final int REQUEST_LOGIN_MES = 1005;
    public static final int REQUEST_EDIT_HEAD_PHOTO = 1006;
    public static final int REQUEST_PERSONAL_EDIT = 1007;
    public static final int REQUEST_NICK_NAME = 1008;
    public static final int REQUEST_EDIT_PWD = 1009;
    public static final int REQUEST_UPDATE_CODE = 1015;
    public static final int REQUEST_COMPANY_LIST = 1016;
    public static final int REQUEST_WRITEOFF = 1017;

    public static final int REQUEST_NOTICE_LIST = 1020;
    public static final int REQUEST_BANNER_INFO = 1021;
    public static final int REQUEST_CARD_INFO = 1022;
    public static final int REQUEST_SAVE_CARD = 1023;
    public static final int REQUEST_SAVE_COMPANY = 1024;
    public static final int REQUEST_CARDS_LIST = 1025;
    public static final int REQUEST_CARDS_DETAIL = 1026;
    public static final int REQUEST_COMPANY_INFO = 1027;
    public static final int REQUEST_COMPANY_DETAIL = 1028;
    public static final int REQUEST_EDIT_CARDS = 1029;

    public static final int REQUEST_BUSINESS_LIST = 1031;
    public static final int REQUEST_BUSINESS_TYPE1 = 1032;
    public static final int REQUEST_BUSINESS_TYPE2 = 1033;
    public static final int REQUEST_BUSINESS_TYPE3 = 1034;
    public static final int REQUEST_PRODUCT_LIST = 1035;

    public static final int REQUEST_TRANSFER = 1041;
    public static final int REQUEST_DOCKING = 1042;
    public static final int REQUEST_DOCKING_FINISH = 1043;
    public static final int REQUEST_GET_INFORMATION = 1044;
    public static final int REQUEST_INFORMATION_ENTRY = 1045;
    public static final int REQUEST_INFORMATION_EDIT = 1046;
    public static final int REQUEST_INTRODUCTION_LIST = 1047;
    public static final int REQUEST_DOWNLOAD_PATH = 1048;

    public static final int REQUEST_STATICPAGECONTENTTITLE = 1101;

    /**
     * Builds a fresh list of 18 fixed bank names on every call, so a caller can sort or edit its
     * copy without affecting others; the order shown is the order returned.
     */
    public static ArrayList<String> getBankNameList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("中国银行");
        list.add("建设银行");
        list.add("交通银行");
        list.add("农业银行");
        list.add("邮政银行");
        list.add("招商银行");
        list.add("工商银行");
        list.add("华夏银行");
        list.add("民生银行");
        list.add("兴业银行");
        list.add("平安银行");
        list.add("浦发银行");
        list.add("青岛银行");
        list.add("北京银行");
        list.add("上海银行");
        list.add("广州银行");
        list.add("光大银行");
        list.add("中信银行");
        return list;
    }

    /**
     * Starts empty; because it lives on the instance, code that reaches it through getInstance
     * sees one shared list that any of them may fill or clear.
     */
    public List<CityListModel.DataBean> listProvince = new ArrayList<>();

    /**
     * Builds a fresh two-level catalog on each call: four categories in fixed order holding 3, 2,
     * 10 and 1 items, 16 in all. A category only gets setTypeName and setSubList, and an item only
     * gets setName, so every other field keeps whatever default the model gives it.
     */
    public static List<MyProductListModel> getMyProductList() {
        List<MyProductListModel> listTitle = new ArrayList<>();

        // Each category follows the same steps: name it, fill a new item list, attach that list,
        // then add the category, so the result follows declaration order.
        MyProductListModel bean0 = new MyProductListModel();
        bean0.setTypeName("金融类");
        List<MyProductListModel.DataBean> list0 = new ArrayList<>();
        MyProductListModel.DataBean bean00 = new MyProductListModel.DataBean();
        bean00.setName("代发工资");
        list0.add(bean00);
        MyProductListModel.DataBean bean01 = new MyProductListModel.DataBean();
        bean01.setName("数字人民币");
        list0.add(bean01);
        MyProductListModel.DataBean bean02 = new MyProductListModel.DataBean();
        bean02.setName("单位活期存款");
        list0.add(bean02);
        bean0.setSubList(list0);
        listTitle.add(bean0);

        MyProductListModel bean1 = new MyProductListModel();
        bean1.setTypeName("分销电商类");
        List<MyProductListModel.DataBean> list1 = new ArrayList<>();
        MyProductListModel.DataBean bean10 = new MyProductListModel.DataBean();
        bean10.setName("华夏常春藤（全能版）");
        list1.add(bean10);
        MyProductListModel.DataBean bean11 = new MyProductListModel.DataBean();
        bean11.setName("拉菲罗斯柴尔德珍酿波尔多红葡萄酒");
        list1.add(bean11);
        bean1.setSubList(list1);
        listTitle.add(bean1);

        MyProductListModel bean2 = new MyProductListModel();
        bean2.setTypeName("邮务类");
        List<MyProductListModel.DataBean> list2 = new ArrayList<>();
        MyProductListModel.DataBean bean21 = new MyProductListModel.DataBean();
        bean21.setName("附近推广告");
        list2.add(bean21);
        MyProductListModel.DataBean bean22 = new MyProductListModel.DataBean();
        bean22.setName("党史系列图书套装（5本）");
        list2.add(bean22);
        MyProductListModel.DataBean bean23 = new MyProductListModel.DataBean();
        bean23.setName("《不忘初心 牢记使命》通用个性化邮折（二折）");
        list2.add(bean23);
        MyProductListModel.DataBean bean24 = new MyProductListModel.DataBean();
        bean24.setName("《参考消息》");
        list2.add(bean24);
        MyProductListModel.DataBean bean25 = new MyProductListModel.DataBean();
        bean25.setName("《青岛早报》、《半岛都市报》、《青岛晚报》");
        list2.add(bean25);
        MyProductListModel.DataBean bean26 = new MyProductListModel.DataBean();
        bean26.setName("《生命时报》");
        list2.add(bean26);
        MyProductListModel.DataBean bean27 = new MyProductListModel.DataBean();
        bean27.setName("《特别关注》");
        list2.add(bean27);
        MyProductListModel.DataBean bean28 = new MyProductListModel.DataBean();
        bean28.setName("送福媒体");
        list2.add(bean28);
        MyProductListModel.DataBean bean29 = new MyProductListModel.DataBean();
        bean29.setName("象卡");
        list2.add(bean29);
        // bean210 is the tenth item here; the local names don't affect order, which comes only
        // from the add calls.
        MyProductListModel.DataBean bean210 = new MyProductListModel.DataBean();
        bean210.setName("美丽家乡 邮我出力");
        list2.add(bean210);
        bean2.setSubList(list2);
        listTitle.add(bean2);

        MyProductListModel bean3 = new MyProductListModel();
        bean3.setTypeName("寄递类");
        List<MyProductListModel.DataBean> list3 = new ArrayList<>();
        MyProductListModel.DataBean bean31 = new MyProductListModel.DataBean();
        bean31.setName("国内特快专递");
        list3.add(bean31);
        bean3.setSubList(list3);
        // Last category, holding a single item.
        listTitle.add(bean3);

        return listTitle;
    }

}
