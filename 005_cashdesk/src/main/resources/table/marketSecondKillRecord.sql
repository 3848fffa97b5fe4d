-- market_second_kill_record: columns of MarketSecondKillRecordData
CREATE TABLE market_second_kill_record (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    activityId BIGINT,
    killId BIGINT,
    orderId BIGINT,
    productName VARCHAR(4000),
    originPrice DECIMAL(11,2),
    killPrice DECIMAL(11,2),
    status INTEGER,
    isVerify INTEGER,
    verifyTime TIMESTAMP
);
