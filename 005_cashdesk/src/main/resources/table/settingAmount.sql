-- setting_amount: columns of SettingAmountData
CREATE TABLE setting_amount (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    settingAmount DECIMAL(11,2)
);
