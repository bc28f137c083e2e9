-- Seed rows, inserted once (INSERT IGNORE on fixed ids).
INSERT IGNORE INTO t_customer (id, name) VALUES (1, 'customerA'), (2, 'customerB');

-- u_data_permission_type: 1 sees all, 4 sees its own, others see their customer's.
INSERT IGNORE INTO t_user (id, username, customer_id, valid, u_data_permission_type) VALUES
    (1, 'admin', 1, 1, 1),
    (2, 'tester', 1, 1, 2),
    (3, 'other', 2, 1, 2),
    (4, 'disabled', 1, 0, 2);

-- Sensitive permissions (the permission names without android.permission.); defaults can't be deleted.
-- Their ids come from the sequence that Hibernate numbers t_sen_permission with.
INSERT INTO t_sen_permission (id, behavior, chinese, leve, is_sen, is_default)
SELECT NEXTVAL(hibernate_sequence), s.behavior, s.chinese, s.leve, s.is_sen, 1 FROM (
    SELECT 'CAMERA' AS behavior, '使用摄像头' AS chinese, '危险' AS leve, 1 AS is_sen
    UNION ALL SELECT 'READ_PHONE_STATE', '读取手机状态和身份', '危险', 1
    UNION ALL SELECT 'READ_CONTACTS', '读取联系人', '危险', 1
    UNION ALL SELECT 'ACCESS_FINE_LOCATION', '获取精确位置', '危险', 1
    UNION ALL SELECT 'RECORD_AUDIO', '录音', '危险', 1
    UNION ALL SELECT 'SEND_SMS', '发送短信', '危险', 1
    UNION ALL SELECT 'INTERNET', '访问网络', '普通', 0
) s WHERE NOT EXISTS (SELECT 1 FROM t_sen_permission p WHERE p.behavior = s.behavior);

-- Third-party SDKs by package (sdk_pkgs is a JSON array).
INSERT IGNORE INTO t_ad_other_sdk (id, sdk_name, sdk_pkgs, type, enable) VALUES
    (1, '腾讯Bugly', '["com.tencent.bugly"]', 'common', 1),
    (2, '友盟统计', '["com.umeng.analytics", "com.umeng.commonsdk"]', 'common', 1),
    (3, '穿山甲广告', '["com.bytedance.sdk.openadsdk"]', 'ad', 1),
    (4, '百度定位', '["com.baidu.location"]', 'common', 1);

-- Hooked ContentResolver calls kept as permission behaviours: by uri prefix, or by package for APPLYBATCH.
INSERT IGNORE INTO t_hook_dictionary (id, method_name, package_name, permission, uri) VALUES
    (1, 'CONTENTRESOLVER_QUERY', NULL, 'READ_CONTACTS', 'content://com.android.contacts'),
    (2, 'CONTENTRESOLVER_QUERY', NULL, 'READ_SMS', 'content://sms'),
    (3, 'CONTENTRESOLVER_INSERT', NULL, 'WRITE_CONTACTS', 'content://com.android.contacts'),
    (4, 'CONTENTRESOLVER_APPLYBATCH', 'com.android.contacts', 'WRITE_CONTACTS', NULL);

-- Keyword matching: refused permissions map to types of personal information.
INSERT IGNORE INTO t_behavior_mapping (id, behavior, type) VALUES
    (1, 'android.permission.READ_PHONE_STATE', 'phone'),
    (2, 'android.permission.READ_CONTACTS', 'contacts'),
    (3, 'android.permission.ACCESS_FINE_LOCATION', 'location');

INSERT IGNORE INTO t_personal_information (id, key_word, chinese, type) VALUES
    (1, 'imei', '设备识别码', 'phone'),
    (2, 'contacts', '通讯录', 'contacts'),
    (3, 'latitude', '位置信息', 'location');

-- High-risk behaviours in stack traces: type 1 high-risk permission use, type 2 other high-risk behaviour.
INSERT IGNORE INTO t_high_risk_behavior (id, key_word, chinese, type) VALUES
    (1, 'getDeviceId', '获取设备识别码', 1),
    (2, 'getLastKnownLocation', '获取位置', 1),
    (3, 'exec', '执行系统命令', 2);
