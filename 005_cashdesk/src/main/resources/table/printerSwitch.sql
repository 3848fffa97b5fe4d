-- printer_switch: columns of PrinterSwitchData
CREATE TABLE printer_switch (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    actionName VARCHAR(4000)
);
