-- extention_print_setting: columns of ExtentionPrintSettingData
CREATE TABLE extention_print_setting (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    status INTEGER,
    bindDeviceId VARCHAR(4000),
    extentionName VARCHAR(4000),
    optionFunction VARCHAR(4000),
    printSetting LONG VARCHAR,
    relevancyTable LONG VARCHAR
);
