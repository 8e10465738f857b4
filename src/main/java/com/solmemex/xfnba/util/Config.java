/*
 * Holds a fixed array of twelve Chinese title strings.
 */
package com.solmemex.xfnba.util;

public class Config {

    public static final String[] CLOUD_TAG = {"流浪地球", "战狼2", "哪吒之魔童降世", "红海行动", "我不是药神",
            "唐人街探案", "复仇者联盟", "庆余年", "琅琊榜", "人民的名义", "延禧攻略", "长安十二时辰"};
}
