/*
 * Holds server endpoint pieces and web page addresses used by the app. Each API fragment is a
 * query string for BASE_URL that selects an action through its g, m and a parameters.
 */
package com.telvitor.lande.lvjia.constants;

public class URLs {

    public static final String BASE_URL = "https://api.vendor.example/index.php";

    /**
     * Every fragment except URL_APP_VERSION ends with '&', so further parameters can follow
     * directly.
     */
    public static final String LOGIN_URL = "?g=Api&m=User&a=Login&";
    public static final String REGISTER_URL = "?g=Api&m=User&a=Register&";
    public static final String CAPTCHA_URL = "?g=Api&m=User&a=Captcha&";
    public static final String MODIFY_PASSWORD_URL = "?g=Api&m=User&a=Changepass&";
    public static final String RESET_PASSWORD_URL = "?g=Api&m=User&a=Resetpass&";
    public static final String BREAKDOWNS_URL = "?g=Api&m=User&a=Breakdowns&";
    public static final String URL_APP_VERSION = "?g=Api&m=User&a=Appversion";

    /**
     * The help address is split across two literals that are joined at compile time.
     */
    public static final String URL_HELP = "http://www.brand-site.example/comcontent_detail3/&" +
        "FrontComContent_list01-1366424679612ContId=1&comContentId=1.html";

    public static final String URL_PRODUCT_INFO_HEAD = "http://www.product-info.example/wx/";
    public static final String URL_PRODUCT_INFO_TAIL = ".aspx?from=singlemessage&isappinstalled=0";

    public static final String URL_NEWS = "http://www.brand-site.example/news_list.html";

    public static final String PRODUCT_KEY = "YOUR_PRODUCT_KEY";

}
