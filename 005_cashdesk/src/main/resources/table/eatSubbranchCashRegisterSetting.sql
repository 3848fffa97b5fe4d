-- eat_subbranch_cash_register_setting: columns of EatSubbranchCashRegisterSettingData
CREATE TABLE eat_subbranch_cash_register_setting (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    viceScreenLogo VARCHAR(4000),
    viceScreenColor VARCHAR(4000),
    viceScreenBg VARCHAR(4000)
);
