-- printer_setting: columns of PrinterSettingData
CREATE TABLE printer_setting (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    deviceId BIGINT,
    templateId BIGINT,
    printTimes INTEGER,
    typeName VARCHAR(4000),
    settingName VARCHAR(4000),
    printMakeList VARCHAR(4000),
    floorIdList VARCHAR(4000),
    isPublic INTEGER
);
