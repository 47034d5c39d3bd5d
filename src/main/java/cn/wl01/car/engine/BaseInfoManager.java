/*
 * Serves base data (vehicle type dictionary, province/city list, bank list, driver regions and
 * comment settings) by parsing JSON strings that BaseDataInfoService stores under fixed names.
 * Four of these are cached in static fields. A call that finds a non-empty cache returns it at
 * once; otherwise it reads the stored map, parses the entry, caches the result, and starts
 * BaseDataService if the result is still empty or null. getDriverRegion is not cached and parses
 * again on every call. Callers get the cached collections themselves, so changes a caller makes
 * are seen by later callers, and an early call can return empty or null data before the service
 * has filled the store.
 */
package cn.wl01.car.engine;

import android.content.Context;
import android.content.Intent;

import cn.wl01.car.common.http.request.CommentCfgRequest;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.db.service.BaseDataInfoService;
import cn.wl01.car.entity.Bank;
import cn.wl01.car.entity.Dict;
import cn.wl01.car.entity.DriverRegion;
import cn.wl01.car.entity.ProvinceAndCity;
import cn.wl01.car.entity.RegionInfo;
import cn.wl01.car.services.BaseDataService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseInfoManager {
    /**
     * Starts empty, which means "not loaded yet"; getCarType replaces it with the parsed map.
     */
    private static Map<String, List<Dict>> carTypeMap = new LinkedHashMap<>();
    private static List<RegionInfo> regionInfoList = new ArrayList<>();
    private static List<Bank> bankList = new ArrayList<>();
    private static CommentCfgRequest.CommentCfgs commentCfgs = new CommentCfgRequest.CommentCfgs();

    /**
     * The parameters come value first, but the service is called with the name first.
     */
    public static void save(Context context, String dictValue, String dictName) {
        BaseDataInfoService.getInstance(context).save(dictName, dictValue);
    }

    /**
     * 读取车辆类型字典表数据（从后台拉取）
     */
    public static Map<String, List<Dict>> getCarType(Context context) {
        // A cache hit skips the store entirely. Nothing in this class clears the static caches, so
        // later changes to the stored data are not seen once a non-empty result is cached.
        if (carTypeMap != null && carTypeMap.size() > 0) {
            return carTypeMap;
        }
        Map<String, String> baseData = BaseDataInfoService.getInstance(context).getMap();
        // The vehicle type JSON is stored under the name "regcartype".
        if (baseData.containsKey("regcartype")) {
            carTypeMap = parseCarType(baseData.get("regcartype"));
        }

        if (carTypeMap == null || carTypeMap.size() == 0) {
            // Asks the service to fetch the base data. This call still returns the current empty
            // or null map, so the caller has to ask again later.
            context.startService(new Intent(context, BaseDataService.class));
        }

        return carTypeMap;
    }

    /**
     * 解析CarType的Json数据成Map数据返回
     */
    private static Map<String, List<Dict>> parseCarType(String value) {
        TypeToken<List<Map<String, List<Dict>>>> token = new TypeToken<List<Map<String, List<Dict>>>>() {
        };
        Type type = token.getType();
        Gson gson = new Gson();
        // The JSON is an array whose first element is the map of dictionary lists. Any later
        // elements are ignored.
        Map<String, List<Dict>> carTypeMap = gson.<List<Map<String, List<Dict>>>>fromJson(value, type).get(0);    //转换json格式到List<Map<String, List<Dict>>>类型并取第一项

        if (carTypeMap != null) {//对车型的长高宽从小到大排序
            // Only the VHC_LENGTH, VHC_HEIGHT and VHC_WIDTH lists are sorted, in place, with
            // StrLengthComparator. Every other key keeps its parsed order.
            for (Map.Entry<String, List<Dict>> entry : carTypeMap.entrySet()) {
                if (entry.getKey().equals("VHC_LENGTH")) {
                    Collections.sort(entry.getValue(), new StrLengthComparator());
                } else if (entry.getKey().equals("VHC_HEIGHT")) {
                    Collections.sort(entry.getValue(), new StrLengthComparator());
                } else if (entry.getKey().equals("VHC_WIDTH")) {
                    Collections.sort(entry.getValue(), new StrLengthComparator());
                }
            }
            return carTypeMap;
        } else {
            return carTypeMap;
        }

    }

    /**
     * 获取所有的市
     */
    public static List<RegionInfo> getProvinceAndCity(Context context) {
        // Uses the same cache, store and service steps as getCarType, with the stored name
        // "ProvinceAndCity".
        if (regionInfoList != null && regionInfoList.size() > 0) {
            return regionInfoList;
        }

        Map<String, String> baseData = BaseDataInfoService.getInstance(context).getMap();
        if (baseData.containsKey("ProvinceAndCity")) {
            regionInfoList = parseProvinceAndCity(baseData.get("ProvinceAndCity"));
        }

        if (regionInfoList == null || regionInfoList.size() == 0) {
            context.startService(new Intent(context, BaseDataService.class));
        }
        return regionInfoList;
    }

    /**
     * 从BaseDataInfo中解析
     */
    private static List<RegionInfo> parseProvinceAndCity(String value) {
        List<ProvinceAndCity> list = GsonUtils.fromJsonList(value, ProvinceAndCity.class);
        List<RegionInfo> data = new ArrayList<>();
        List<ProvinceAndCity> provinces = new ArrayList<>();
        List<ProvinceAndCity> cities = new ArrayList<>();
        // A missing or empty list returns null. The cache then holds null, and the null check
        // above makes the next call read the store again.
        if (list == null || list.size() == 0) return null;
        for (ProvinceAndCity obj : list) {
            if (obj.getType() == 35) {//35是省份
                provinces.add(obj);
            } else if (obj.getType() == 36) {//36是市
                cities.add(obj);
            }
        }

        // Pairs provinces and cities by the first two characters of their codes: a province code
        // "12xxxx" matches every city code starting with "12". Each match becomes one flat
        // RegionInfo holding the province name, the city short name and the city id. Every code
        // must have at least two characters, or substring throws.
        for (ProvinceAndCity province : provinces) {
            String provinceCode = province.getCode().substring(0, 2);
            for (ProvinceAndCity city : cities) {
                String cityCode = city.getCode().substring(0, 2);
                if (provinceCode.equals(cityCode)) {//找到省市的数据结构
                    RegionInfo regionInfo = new RegionInfo();
                    regionInfo.setProvince(province.getName());
                    regionInfo.setCity(city.getShort_name());
                    regionInfo.setId(city.getId());
                    data.add(regionInfo);
                }
            }
        }
        return data;

    }

    /**
     * 获取所有银行列表
     */
    public static List<Bank> getBankList(Context context) {
        // Uses the same cache, store and service steps as getCarType, with the stored name
        // "banklist".
        if (bankList != null && bankList.size() > 0) {
            return bankList;
        }

        Map<String, String> baseData = BaseDataInfoService.getInstance(context).getMap();
        if (baseData.containsKey("banklist")) {
            bankList = parseBankList(baseData.get("banklist"));
        }

        if (bankList == null || bankList.size() == 0) {
            context.startService(new Intent(context, BaseDataService.class));
        }
        return bankList;
    }

    /**
     * 从BaseDataInfo中解析
     */
    private static List<Bank> parseBankList(String value) {
        return GsonUtils.fromJsonList(value, Bank.class);

    }


    /**
     * Not cached: every call reads the store, parses again, and starts the service when the result
     * is empty.
     */
    public static List<DriverRegion> getDriverRegion(Context context) {
        List<DriverRegion> driverRegionList = new ArrayList<>();
        Map<String, String> baseData = BaseDataInfoService.getInstance(context).getMap();
        if (baseData.containsKey("ProvinceAndCity")) {
            driverRegionList = parseDriverRegion(baseData.get("ProvinceAndCity"));
        }
        if (driverRegionList == null || driverRegionList.size() == 0) {
            context.startService(new Intent(context, BaseDataService.class));
        }
        return driverRegionList;
    }

    private static List<DriverRegion> parseDriverRegion(String value) {
        List<ProvinceAndCity> list = GsonUtils.fromJsonList(value, ProvinceAndCity.class);
        List<DriverRegion> data = new ArrayList<>();
        List<ProvinceAndCity> provinces = new ArrayList<>();
        List<ProvinceAndCity> cities = new ArrayList<>();
        // A null parse result leaves both lists empty, so the method returns an empty list rather
        // than null.
        if (null != list) {
            for (ProvinceAndCity obj : list) {
                if (obj.getType() == 35) {//35是省份
                    provinces.add(obj);
                } else if (obj.getType() == 36) {//36是市
                    cities.add(obj);
                }
            }
        }

        if (null != provinces) {
            for (ProvinceAndCity province : provinces) {
                String provinceCode = province.getCode().substring(0, 2);
                // Unlike parseProvinceAndCity, this builds one entry per province with its cities
                // nested under it. A province with no matching city still appears, with an empty
                // city list.
                DriverRegion driverRegion = new DriverRegion(province.getId(), province.getName(), province.getShort_name(), province.getCode());
                List<DriverRegion.DriverCity> cityList = new ArrayList<>();
                for (ProvinceAndCity city : cities) {
                    String cityCode = city.getCode().substring(0, 2);
                    if (provinceCode.equals(cityCode)) {//找到省市的数据结构
                        cityList.add(new DriverRegion.DriverCity(city.getId(), city.getName(), city.getShort_name(), city.getCode()));
                    }
                }
                driverRegion.setCitys(cityList);
                data.add(driverRegion);
            }
            return data;
        } else {//没数据则返回空列表
            return data;
        }

    }

    public static CommentCfgRequest.CommentCfgs getCommentCfg(Context context) {
        // The cache counts as filled only when getV2S() has items. The stored name is
        // "commentcfg".
        if (commentCfgs != null && commentCfgs.getV2S().size() > 0) {
            return commentCfgs;
        }

        Map<String, String> baseData = BaseDataInfoService.getInstance(context).getMap();
        if (baseData.containsKey("commentcfg")) {
            commentCfgs = parseCommentCfg(baseData.get("commentcfg"));
        }

        if (commentCfgs == null || commentCfgs.getV2S().size() == 0) {
            context.startService(new Intent(context, BaseDataService.class));
        }
        return commentCfgs;
    }


    private static CommentCfgRequest.CommentCfgs parseCommentCfg(String value) {
        return GsonUtils.fromJson(value, CommentCfgRequest.CommentCfgs.class);

    }
}
