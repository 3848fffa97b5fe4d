-- subbranch_cashbox: columns of SubbranchCashboxData
CREATE TABLE subbranch_cashbox (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    deviceId BIGINT,
    userId BIGINT,
    cashboxName VARCHAR(4000),
    deviceIp VARCHAR(4000),
    realName VARCHAR(4000)
);
