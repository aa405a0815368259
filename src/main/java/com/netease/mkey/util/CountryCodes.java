/*
 * Holds a fixed table of countries and regions, each with an international dialing prefix, a
 * Chinese name, a name in its own language or script, and a one-character group. getCountries
 * builds the table on its first call and stores it in the static field countries. Every later call
 * returns that same list object, so all callers share it and see any change another caller makes
 * to it. CHINA is a separate constant created when the class loads; it is not one of the listed
 * entries and uses the group marker "★" instead of a letter. Each entry is a Country, which keeps
 * four of its six constructor arguments and can be serialized.
 */
package com.netease.mkey.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Has no instance state or instance methods; everything is reached through the static CHINA
 * constant and getCountries.
 */
public class CountryCodes {
    /**
     * Cache behind getCountries: null until the first call, then the one list every call returns.
     * Nothing in this class sets it back to null, so the table is built at most once per loaded
     * class, as long as callers do not reassign it.
     */
    private static ArrayList<Country> countries;

    /**
     * Value holder with four public, non-final String fields. Any code holding a Country can
     * change it in place, and the change is seen by every other holder of the same object,
     * including the cached list and CHINA.
     */
    public static final class Country implements Serializable {
        /**
         * A fixed serialVersionUID keeps a serialized Country readable after this class is
         * rebuilt, as long as the field set stays compatible. Java serialization writes only the
         * four instance fields declared below.
         */
        private static final long serialVersionUID = 5935278874771197385L;

        /**
         * For list entries, regionGroup is taken from this name's pinyin initial. For example,
         * 阿尔巴尼亚 starts with ā, so it goes in group "a".
         */
        public String chineseName;
        /**
         * A "+" followed by digits, stored as text. It is not unique: "+1" belongs to CA and US,
         * "+7" to RU and KZ, and "+44" to GB and JE. Codes such as "+1264" are "+1" plus an area
         * code. So a number like +12645551234 starts with both "+1" and "+1264", and a prefix
         * lookup must prefer the longest matching code to reach AI.
         */
        public String dialCode;
        /**
         * The country's name in its own language or script. It can be the empty string (PG, PL, KP
         * and others) and is often the same as the English name.
         */
        public String localName;
        /**
         * A lowercase letter for list entries and "★" for CHINA. The letter is the first letter of
         * the pinyin reading of chineseName. For example, 中国澳门 reads zhōng… and is in group "z",
         * while 冰岛 reads bīng… and is in group "b".
         */
        public String regionGroup;

        // The ISO code and the English name are accepted but not stored
        public Country(String isoName, String dialCode, String chineseName, String englishName, String localName,
                String regionGroup) {
            // Calls Object's constructor, which would run anyway. No argument is checked, so null
            // or empty values are stored exactly as passed.
            super();
            // Only these four assignments happen. isoName and englishName are dropped here, so the
            // ISO code cannot be read back from a Country.
            this.chineseName = chineseName;
            this.dialCode = dialCode;
            this.localName = localName;
            this.regionGroup = regionGroup;
        }
    }

    /**
     * Created at class initialisation, independent of getCountries, and never added to the list it
     * returns. A caller that wants China shown together with the other entries must combine the
     * two itself. "★" is not a letter, so grouping by regionGroup puts CHINA in a group of its
     * own.
     */
    public final static Country CHINA = new Country("CN", "+86", "中国大陆", "China", "中国大陆", "★");

    /**
     * Returns the shared cached list, building it first if it does not exist yet. The result is
     * never null and never empty. Its element order is the insertion order below, which callers
     * see directly, because the list is not sorted here.
     */
    public static ArrayList<Country> getCountries() {
        // Only the first call finds null and fills the list. Every later call skips straight to
        // the return and gets the same object.
        if (countries == null) {
            // Starts from ArrayList's default capacity. The list grows as each add below runs.
            countries = new ArrayList<Country>();
            // Entries are added in one fixed order that mostly follows regionGroup from "a" to
            // "z", but not fully: MO, TW and HK carry "z" yet sit among the a, t and x entries,
            // and PE carries "b" among the m entries. Code that needs each group to be contiguous
            // must sort or group by regionGroup itself.
            countries.add(new Country("AL", "+355", "阿尔巴尼亚", "Albania", "Shqipëria", "a"));
            countries.add(new Country("DZ", "+213", "阿尔及利亚", "Algeria", "‫الجزائر‬‎", "a"));
            countries.add(new Country("AF", "+93", "阿富汗", "Afghanistan", "‫افغانستان‬‎", "a"));
            countries.add(new Country("AR", "+54", "阿根廷", "Argentina", "Argentina", "a"));
            countries.add(new Country("AE", "+971", "阿拉伯联合大公国", "United Arab Emirates", "‫الإمارات العربيّة المتّحدة‬‎", "a"));
            countries.add(new Country("AW", "+297", "阿鲁巴", "Aruba", "Aruba", "a"));
            countries.add(new Country("OM", "+968", "阿曼", "Oman", "‫عمان‬‎", "a"));
            countries.add(new Country("AZ", "+994", "阿塞拜疆", "Azerbaijan", "Azərbaycan", "a"));
            countries.add(new Country("EG", "+20", "埃及", "Egypt", "‫مصر‬‎", "a"));
            countries.add(new Country("ET", "+251", "埃塞俄比亚", "Ethiopia", "Ityop'iya", "a"));
            countries.add(new Country("IE", "+353", "爱尔兰", "Ireland", "Ireland", "a"));
            countries.add(new Country("EE", "+372", "爱沙尼亚", "Estonia", "Eesti", "a"));
            countries.add(new Country("AD", "+376", "安道尔", "Andorra", "Andorra", "a"));
            countries.add(new Country("AO", "+244", "安哥拉", "Angola", "Angola", "a"));
            // "+1264" is the shared "+1" prefix plus this territory's area code. The same pattern
            // applies to the other four-digit codes starting with 1, such as BB "+1246", BS
            // "+1242" and JM "+1876".
            countries.add(new Country("AI", "+1264", "安圭拉", "Anguilla", "Anguilla", "a"));
            countries.add(new Country("AG", "+1268", "安提瓜和巴布达", "Antigua and Barbuda", "Antigua and Barbuda", "a"));
            countries.add(new Country("AT", "+43", "奥地利", "Austria", "Österreich", "a"));
            countries.add(new Country("AU", "+61", "澳大利亚", "Australia", "Australia", "a"));

            // In group "z" because 中国澳门 begins with 中 (zhōng), even though it is listed among the
            // "a" entries. HK and TW follow the same rule.
            countries.add(new Country("MO", "+853", "中国澳门", "Macau", "Macau", "z"));

            countries.add(new Country("BB", "+1246", "巴巴多斯", "Barbados", "Barbados", "b"));
            // localName is the empty string here, so any display of localName must cope with blank
            // text. PL, KP, TL, PH, GW, CK, SS and ST are the same.
            countries.add(new Country("PG", "+675", "巴布亚新几内亚", "Papua New Guinea", "", "b"));
            countries.add(new Country("BS", "+1242", "巴哈马", "Bahamas", "Bahamas", "b"));
            countries.add(new Country("PK", "+92", "巴基斯坦", "Pakistan", "‫پاکستان‬‎", "b"));
            countries.add(new Country("PY", "+595", "巴拉圭", "Paraguay", "Paraguay", "b"));
            countries.add(new Country("PS", "+970", "巴勒斯坦领土", "Palestinian Territory", "Palestinian Territories", "b"));
            countries.add(new Country("BH", "+973", "巴林", "Bahrain", "‫البحرين‬‎", "b"));
            countries.add(new Country("PA", "+507", "巴拿马", "Panama", "Panamá", "b"));
            countries.add(new Country("BR", "+55", "巴西", "Brazil", "Brasil", "b"));
            countries.add(new Country("BY", "+375", "白俄罗斯", "Belarus", "Белару́сь", "b"));
            countries.add(new Country("BM", "+1441", "百慕大", "Bermuda", "Bermuda", "b"));
            countries.add(new Country("BG", "+359", "保加利亚", "Bulgaria", "България", "b"));
            countries.add(new Country("BJ", "+229", "贝宁", "Benin", "Bénin", "b"));
            countries.add(new Country("BE", "+32", "比利时", "Belgium", "België", "b"));
            countries.add(new Country("IS", "+354", "冰岛", "Iceland", "Ísland", "b"));
            countries.add(new Country("PR", "+1787", "波多黎各", "Puerto Rico", "Puerto Rico", "b"));
            countries.add(new Country("PL", "+48", "波兰", "Poland", "", "b"));
            countries.add(new Country("BA", "+387", "波斯尼亚和黑塞哥维那", "Bosnia and Herzegovina", "Bosna i Hercegovina", "b"));
            countries.add(new Country("BO", "+591", "玻利维亚", "Bolivia", "Bolivia", "b"));
            countries.add(new Country("BZ", "+501", "伯利兹", "Belize", "Belize", "b"));
            countries.add(new Country("BW", "+267", "博茨瓦纳", "Botswana", "Botswana", "b"));
            countries.add(new Country("BT", "+975", "不丹", "Bhutan", "\u0f60\u0f56\u0fb2\u0f74\u0f42\u0f0b\u0f61\u0f74\u0f63\u0f0b", "b"));
            countries.add(new Country("BF", "+226", "布基纳法索", "Burkina Faso", "Burkina Faso", "b"));
            countries.add(new Country("BI", "+257", "布隆迪", "Burundi", "Uburundi", "b"));
            countries.add(new Country("KP", "+850", "朝鲜", "North Korea", "", "c"));
            countries.add(new Country("GQ", "+240", "赤道几内亚", "Equatorial Guinea", "Guinea Ecuatorial", "c"));

            countries.add(new Country("DK", "+45", "丹麦", "Denmark", "Danmark", "d"));
            countries.add(new Country("DE", "+49", "德国", "Germany", "Deutschland", "d"));
            countries.add(new Country("TL", "+670", "东帝汶", "East Timor", "", "d"));
            countries.add(new Country("TG", "+228", "多哥", "Togo", "Togo", "d"));
            countries.add(new Country("DM", "+1767", "多米尼加", "Dominica", "Dominica", "d"));
            countries.add(new Country("DO", "+1809", "多明尼加共和国", "Dominican Republic", "Dominican Republic", "d"));

            // "+7" is also the dialCode of KZ further down. Matching on dial code alone cannot
            // tell these two entries apart.
            countries.add(new Country("RU", "+7", "俄罗斯", "Russia", "Россия", "e"));
            countries.add(new Country("EC", "+593", "厄瓜多尔", "Ecuador", "Ecuador", "e"));
            countries.add(new Country("ER", "+291", "厄立特里亚", "Eritrea", "Ertra", "e"));

            countries.add(new Country("FR", "+33", "法国", "France", "France", "f"));
            countries.add(new Country("FO", "+298", "法罗群岛", "Faroe Islands", "Faroe Islands", "f"));
            countries.add(new Country("PF", "+689", "法属波利尼西亚", "French Polynesia", "French Polynesia", "f"));
            countries.add(new Country("GF", "+594", "法属圭亚那", "French Guiana", "French Guiana", "f"));
            countries.add(new Country("PH", "+63", "菲律宾", "Philippines", "", "f"));
            countries.add(new Country("FJ", "+679", "斐济", "Fiji", "Fiji", "f"));
            countries.add(new Country("FI", "+358", "芬兰", "Finland", "Suomi", "f"));
            countries.add(new Country("CV", "+238", "佛得角", "Cape Verde", "Cabo Verde", "f"));

            countries.add(new Country("GM", "+220", "冈比亚", "Gambia", "Gambia", "g"));
            // The CG and CD entries differ by one digit ("+242" and "+243"). Their regionGroup and
            // Chinese names are close as well.
            countries.add(new Country("CG", "+242", "刚果共和国", "Republic Of The Congo", "Congo [Republic]", "g"));
            countries.add(new Country("CD", "+243", "刚果民主共和国", "Democratic Republic of the Congo", "Congo [DRC]", "g"));

            countries.add(new Country("CO", "+57", "哥伦比亚", "Colombia", "Colombia", "g"));
            countries.add(new Country("CR", "+506", "哥斯达黎加", "Costa Rica", "Costa Rica", "g"));
            countries.add(new Country("GD", "+1473", "格林纳达", "Grenada", "Grenada", "g"));
            countries.add(new Country("GL", "+299", "格陵兰", "Greenland", "Greenland", "g"));
            countries.add(new Country("GE", "+995", "格鲁吉亚", "Georgia", "საქართველო", "g"));
            countries.add(new Country("CU", "+53", "古巴", "Cuba", "Cuba", "g"));
            countries.add(new Country("GP", "+590", "瓜德罗普岛", "Guadeloupe", "Guadeloupe", "g"));
            countries.add(new Country("GU", "+1671", "关岛", "Guam", "Guam", "g"));
            countries.add(new Country("GY", "+592", "圭亚那", "Guyana", "Guyana", "g"));

            // Same "+7" as RU. Group "h" follows the pinyin initial of 哈萨克斯坦.
            countries.add(new Country("KZ", "+7", "哈萨克斯坦", "Kazakhstan", "Россия", "h"));
            countries.add(new Country("HT", "+509", "海地", "Haiti", "Haïti", "h"));
            countries.add(new Country("KR", "+82", "韩国", "South Korea", "한국", "h"));
            countries.add(new Country("NL", "+31", "荷兰", "Netherlands", "Nederland", "h"));
            countries.add(new Country("AN", "+599", "荷属安的列斯群岛", "Netherlands Antilles", "Netherlands Antilles", "h"));
            countries.add(new Country("ME", "+382", "黑山", "Montenegro", "Црна Гора", "h"));
            countries.add(new Country("HN", "+504", "洪都拉斯", "Honduras", "Honduras", "h"));

            countries.add(new Country("DJ", "+253", "吉布提", "Djibouti", "Djibouti", "j"));
            countries.add(new Country("KG", "+996", "吉尔吉斯斯坦", "Kyrgyzstan", "Кыргызстан", "j"));
            countries.add(new Country("GN", "+224", "几内亚", "Guinea", "Guinée", "j"));
            countries.add(new Country("GW", "+245", "几内亚比绍", "Guinea-Bissau", "", "j"));
            // "+1" is shared with US and is a prefix of every four-digit "+1…" code in this table.
            // A shortest-prefix match would therefore send numbers from AI, BB, JM and the others
            // to the first "+1" entry found, which is CA in list order.
            countries.add(new Country("CA", "+1", "加拿大", "Canada", "Canada", "j"));
            countries.add(new Country("GH", "+233", "加纳", "Ghana", "Ghana", "j"));
            countries.add(new Country("GA", "+241", "加蓬", "Gabon", "Gabon", "j"));
            countries.add(new Country("KH", "+855", "柬埔寨", "Cambodia", "Kampuchea", "j"));
            countries.add(new Country("CZ", "+420", "捷克共和国", "Czech Republic", "Česko", "j"));

            // Group "j" comes from 津 (jīn). The entry sits at the end of the j run, just before
            // the k entries.
            countries.add(new Country("ZW", "+263", "津巴布韦", "Zimbabwe", "Zimbabwe", "j"));
            countries.add(new Country("CM", "+237", "喀麦隆", "Cameroon", "Cameroun", "k"));
            countries.add(new Country("QA", "+974", "卡塔尔", "Qatar", "‫قطر‬‎", "k"));
            countries.add(new Country("KY", "+1345", "开曼群岛", "Cayman Islands", "Cayman Islands", "k"));
            countries.add(new Country("KM", "+269", "科摩罗", "Comoros", "Comoros", "k"));
            countries.add(new Country("KW", "+965", "科威特", "Kuwait", "‫الكويت‬‎", "k"));
            countries.add(new Country("HR", "+385", "克罗地亚", "Croatia", "Hrvatska", "k"));

            countries.add(new Country("KE", "+254", "肯尼亚", "Kenya", "Kenya", "k"));
            countries.add(new Country("CK", "+682", "库克群岛", "Cook Islands", "", "k"));

            // l
            countries.add(new Country("LV", "+371", "拉脱维亚", "Latvia", "Latvija", "l"));
            // This and the following lines are in group "l", taken from the pinyin initials of 莱,
            // 老, 黎, 立 and so on. RE also lands here through 留 (liú), not through its English name.
            countries.add(new Country("LS", "+266", "莱索托", "Lesotho", "Lesotho", "l"));
            countries.add(new Country("LA", "+856", "老挝", "Laos", "ປະຊາຊົນສປປລາວ", "l"));
            countries.add(new Country("LB", "+961", "黎巴嫩", "Lebanon", "‫لبنان‬‎", "l"));
            countries.add(new Country("LT", "+370", "立陶宛", "Lithuania", "Lietuva", "l"));
            countries.add(new Country("LR", "+231", "利比里亚", "Liberia", "Liberia", "l"));
            countries.add(new Country("LY", "+218", "利比亚", "Libya", "‫ليبيا‬‎", "l"));
            countries.add(new Country("LI", "+423", "列支敦士登", "Liechtenstein", "Liechtenstein", "l"));
            countries.add(new Country("RE", "+262", "留尼旺岛", "Réunion Island", "Réunion", "l"));
            countries.add(new Country("LU", "+352", "卢森堡", "Luxembourg", "Lëtzebuerg", "l"));
            countries.add(new Country("RW", "+250", "卢旺达", "Rwanda", "Rwanda", "l"));
            countries.add(new Country("RO", "+40", "罗马尼亚", "Romania", "România", "l"));

            countries.add(new Country("MG", "+261", "马达加斯加", "Madagascar", "Madagasikara", "m"));
            countries.add(new Country("MV", "+960", "马尔代夫", "Maldives", "\u202b\u078e\u07aa\u0796\u07ad\u0787\u07b0\u0783\u07a7 \u0794\u07a7\u0787\u07b0\u0783\u07a8\u0780\u07ab\u0789\u07b0\u0796\u202c\u200e", "m"));
            countries.add(new Country("MT", "+356", "马耳他", "Malta", "Malta", "m"));
            countries.add(new Country("MW", "+265", "马拉维", "Malawi", "Malawi", "m"));
            countries.add(new Country("MY", "+60", "马来西亚", "Malaysia", "Malaysia", "m"));
            countries.add(new Country("ML", "+223", "马里", "Mali", "Mali", "m"));
            countries.add(new Country("MK", "+389", "马其顿", "Macedonia", "Македонија", "m"));
            countries.add(new Country("MQ", "+596", "马提尼克", "Martinique", "Martinique", "m"));
            countries.add(new Country("MU", "+230", "毛里求斯", "Mauritius", "Mauritius", "m"));
            countries.add(new Country("MR", "+222", "毛里塔尼亚", "Mauritania", "‫موريتانيا‬‎", "m"));
            // Second "+1" entry after CA. Its group "m" comes from 美 (měi), which is why it sits
            // far from CA's "j" in list order.
            countries.add(new Country("US", "+1", "美国", "United States", "United States", "m"));
            countries.add(new Country("MN", "+976", "蒙古", "Mongolia", "Монгол Улс", "m"));
            countries.add(new Country("MS", "+1664", "蒙特塞拉特", "Montserrat", "Montserrat", "m"));
            countries.add(new Country("BD", "+880", "孟加拉国", "Bangladesh", "বাংলাদেশ", "m"));
            // Group "b" comes from the reading Bìlǔ of 秘鲁, so PE has a different group from the
            // "m" entries around it.
            countries.add(new Country("PE", "+51", "秘鲁", "Peru", "Perú", "b"));
            countries.add(new Country("MD", "+373", "摩尔多瓦", "Moldova", "Moldova", "m"));
            countries.add(new Country("MA", "+212", "摩洛哥", "Morocco", "‫المغرب‬‎", "m"));
            countries.add(new Country("MC", "+377", "摩纳哥", "Monaco", "Monaco", "m"));
            countries.add(new Country("MZ", "+258", "莫桑比克", "Mozambique", "Moçambique", "m"));
            countries.add(new Country("MX", "+52", "墨西哥", "Mexico", "México", "m"));

            // n
            countries.add(new Country("NA", "+264", "纳米比亚", "Namibia", "Namibia", "n"));
            // South Africa and South Sudan (next line) both start with 南 (nán), so both get group
            // "n".
            countries.add(new Country("ZA", "+27", "南非", "South Africa", "South Africa", "n"));
            countries.add(new Country("SS", "+211", "南苏丹", "South Sudan", "", "n"));
            countries.add(new Country("NP", "+977", "尼泊尔", "Nepal", "नेपाल", "n"));
            countries.add(new Country("NI", "+505", "尼加拉瓜", "Nicaragua", "Nicaragua", "n"));
            countries.add(new Country("NE", "+227", "尼日尔", "Niger", "Niger", "n"));
            countries.add(new Country("NG", "+234", "尼日利亚", "Nigeria", "Nigeria", "n"));
            countries.add(new Country("NO", "+47", "挪威", "Norway", "Norge", "n"));

            // p
            countries.add(new Country("PT", "+351", "葡萄牙", "Portugal", "Portugal", "p"));

            // r
            countries.add(new Country("JP", "+81", "日本", "Japan", "にっぽんこく，にほんこく", "r"));
            // 瑞 (ruì) gives group "r", the same as JP's 日 (rì), so Japan, Sweden and Switzerland
            // share a group.
            countries.add(new Country("SE", "+46", "瑞典", "Sweden", "Sverige", "r"));
            countries.add(new Country("CH", "+41", "瑞士", "Switzerland", "Schweiz", "r"));

            // s
            countries.add(new Country("SV", "+503", "萨尔瓦多", "El Salvador", "El Salvador", "s"));
            // Every 圣… entry below shares group "s" with the 萨/塞 entries, because all of these
            // characters have pinyin starting with s.
            countries.add(new Country("WS", "+685", "萨摩亚", "Samoa", "Samoa", "s"));
            countries.add(new Country("RS", "+381", "塞尔维亚", "Serbia", "Србија", "s"));
            countries.add(new Country("SL", "+232", "塞拉利昂", "Sierra Leone", "Sierra Leone", "s"));
            countries.add(new Country("SN", "+221", "塞内加尔", "Senegal", "Sénégal", "s"));
            countries.add(new Country("CY", "+357", "塞浦路斯", "Cyprus", "Κυπρος", "s"));
            countries.add(new Country("SC", "+248", "塞舌尔", "Seychelles", "Seychelles", "s"));
            countries.add(new Country("SA", "+966", "沙特阿拉伯", "Saudi Arabia", "‫المملكة العربية السعودية‬‎", "s"));
            countries.add(new Country("ST", "+239", "圣多美和普林西比", "Sao Tome and Principe", "", "s"));
            countries.add(new Country("KN", "+1869", "圣基茨和尼维斯", "Saint Kitts and Nevis", "Saint Kitts and Nevis", "s"));
            countries.add(new Country("LC", "+1758", "圣卢西亚", "Saint Lucia", "Saint Lucia", "s"));
            countries.add(new Country("SM", "+378", "圣马力诺", "San Marino", "San Marino", "s"));
            countries.add(new Country("PM", "+508", "圣皮埃尔和密克隆群岛", "Saint Pierre and Miquelon", "Saint Pierre and Miquelon", "s"));
            countries.add(new Country("VC", "+1784", "圣文森特和格林纳丁斯", "Saint Vincent and The Grenadines", "Saint Vincent and the Grenadines", "s"));
            countries.add(new Country("LK", "+94", "斯里兰卡", "Sri Lanka", "Sri Lanka", "s"));
            countries.add(new Country("SK", "+421", "斯洛伐克", "Slovakia", "Slovensko", "s"));
            countries.add(new Country("SI", "+386", "斯洛文尼亚", "Slovenia", "Slovenija", "s"));

            countries.add(new Country("SZ", "+268", "斯威士兰", "Swaziland", "Swaziland", "s"));
            countries.add(new Country("SD", "+249", "苏丹", "Sudan", "‫السودان‬‎", "s"));
            countries.add(new Country("SR", "+597", "苏里南", "Suriname", "Suriname", "s"));
            countries.add(new Country("SO", "+252", "索马里", "Somalia", "Soomaaliya", "s"));

            // t
            countries.add(new Country("TJ", "+992", "塔吉克斯坦", "Tajikistan", "Тоҷикистон", "t"));
            // Listed among the "t" entries but carries group "z", because its Chinese name starts
            // with 中. Grouping by regionGroup puts it next to MO and HK.
            countries.add(new Country("TW", "+886", "中国台湾", "Taiwan", "台灣", "z"));
            countries.add(new Country("TH", "+66", "泰国", "Thailand", "ราชอาณาจักรไทย", "t"));
            countries.add(new Country("TZ", "+255", "坦桑尼亚", "Tanzania", "Tanzania", "t"));
            countries.add(new Country("TO", "+676", "汤加", "Tonga", "Tonga", "t"));
            countries.add(new Country("TC", "+1649", "特克斯和凯科斯群岛", "Turks and Caicos Islands", "Turks and Caicos Islands", "t"));
            countries.add(new Country("TT", "+1868", "特里尼达和多巴哥", "Trinidad and Tobago", "Trinidad and Tobago", "t"));
            countries.add(new Country("TN", "+216", "突尼斯", "Tunisia", "‫تونس‬‎", "t"));
            countries.add(new Country("TR", "+90", "土耳其", "Turkey", "Türkiye", "t"));
            countries.add(new Country("TM", "+993", "土库曼斯坦", "Turkmenistan", "Türkmenistan", "t"));

            // w
            countries.add(new Country("VU", "+678", "瓦努阿图", "Vanuatu", "Vanuatu", "w"));

            // 危 (wēi) gives "w", so Guatemala sits in the same group as the 乌 and 瓦 entries even
            // though its English name starts with G.
            countries.add(new Country("GT", "+502", "危地马拉", "Guatemala", "Guatemala", "w"));
            countries.add(new Country("VE", "+58", "委内瑞拉", "Venezuela", "Venezuela", "w"));
            countries.add(new Country("BN", "+673", "文莱", "Brunei", "Brunei Darussalam", "w"));
            countries.add(new Country("UG", "+256", "乌干达", "Uganda", "Uganda", "w"));
            countries.add(new Country("UA", "+380", "乌克兰", "Ukraine", "Україна", "w"));
            countries.add(new Country("UY", "+598", "乌拉圭", "Uruguay", "Uruguay", "w"));
            countries.add(new Country("UZ", "+998", "乌兹别克斯坦", "Uzbekistan", "O'zbekiston", "w"));

            // x
            countries.add(new Country("ES", "+34", "西班牙", "Spain", "España", "x"));
            // 希 (xī) gives "x", the same group as 西班牙 above it and 匈牙利 below it.
            countries.add(new Country("GR", "+30", "希腊", "Greece", "Ελλάς", "x"));
            // Same case as TW and MO: group "z" from 中, while its place in the list is among the
            // "x" entries.
            countries.add(new Country("HK", "+852", "中国香港", "Hong Kong", "Hong Kong", "z"));
            countries.add(new Country("CI", "+225", "象牙海岸", "Ivory Coast", "Côte d'Ivoire", "x"));
            countries.add(new Country("SG", "+65", "新加坡", "Singapore", "Singapura", "x"));
            countries.add(new Country("NC", "+687", "新喀里多尼亚", "New Caledonia", "New Caledonia", "x"));
            countries.add(new Country("NZ", "+64", "新西兰", "New Zealand", "New Zealand", "x"));
            countries.add(new Country("HU", "+36", "匈牙利", "Hungary", "Magyarország", "x"));
            countries.add(new Country("SY", "+963", "叙利亚", "Syria", "‫سوريا‬‎", "x"));

            // y
            countries.add(new Country("JM", "+1876", "牙买加", "Jamaica", "Jamaica", "y"));
            // 亚 (yà) gives group "y", like the 伊, 以, 意, 印 and 英 entries after it.
            countries.add(new Country("AM", "+374", "亚美尼亚", "Armenia", "Հայաստան", "y"));
            countries.add(new Country("YE", "+967", "也门", "Yemen", "‫اليمن‬‎", "y"));
            countries.add(new Country("IQ", "+964", "伊拉克", "Iraq", "‫العراق‬‎", "y"));
            countries.add(new Country("IR", "+98", "伊朗", "Iran", "‫ایران‬‎", "y"));
            countries.add(new Country("IL", "+972", "以色列", "Israel", "‫ישראל‬‎", "y"));
            countries.add(new Country("IT", "+39", "意大利", "Italy", "Italia", "y"));
            countries.add(new Country("IN", "+91", "印度", "India", "India", "y"));
            countries.add(new Country("ID", "+62", "印尼", "Indonesia", "Indonesia", "y"));
            // "+44" is shared with JE, so matching on dial code alone finds both entries.
            countries.add(new Country("GB", "+44", "英国", "United Kingdom", "United Kingdom", "y"));
            countries.add(new Country("VG", "+1284", "英属维尔京群岛", "Virgin Islands, British", "U.S. Virgin Islands", "y"));
            countries.add(new Country("JO", "+962", "约旦", "Jordan", "‫الاردن‬‎", "y"));
            countries.add(new Country("VN", "+84", "越南", "Vietnam", "Việt Nam", "y"));

            // z
            countries.add(new Country("ZM", "+260", "赞比亚", "Zambia", "Zambia", "z"));
            // Second "+44" entry. Its group "z" comes from 泽 (zé).
            countries.add(new Country("JE", "+44", "泽西岛", "Jersey", "United Kingdom", "z"));
            countries.add(new Country("TD", "+235", "乍得", "Chad", "Tchad", "z"));
            countries.add(new Country("GI", "+350", "直布罗陀", "Gibraltar", "Gibraltar", "z"));
            // 智 (zhì) and 中 (zhōng) in the next entry both give "z", the group MO, TW and HK also
            // carry.
            countries.add(new Country("CL", "+56", "智利", "Chile", "Chile", "z"));
            countries.add(new Country("CF", "+236", "中非共和国", "Central African Republic", "République Centrafricaine", "z"));

        }
        // Hands back the cached list itself. Adding, removing or editing entries through the
        // returned reference changes what every later caller of getCountries receives.
        return countries;
    }
}
