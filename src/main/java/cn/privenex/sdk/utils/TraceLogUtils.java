package cn.privenex.sdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 追踪日志工具
 */
public class TraceLogUtils {

    /**
     * @return 命中的 A/B 实验 ID;目前没有记录任何实验,所以为空
     */
    public static List<Integer> getSDKAbExIds() {
        return new ArrayList<>();
    }
}
