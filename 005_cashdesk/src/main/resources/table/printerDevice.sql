-- printer_device: columns of PrinterDeviceData
CREATE TABLE printer_device (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    cutType INTEGER,
    printType INTEGER,
    pageType INTEGER,
    inType INTEGER,
    name VARCHAR(4000),
    ip VARCHAR(4000),
    position VARCHAR(4000),
    labelConfig LONG VARCHAR,
    backId BIGINT
);
