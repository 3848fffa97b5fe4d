-- creditRecord: columns of CreditRecordData
CREATE TABLE creditRecord (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    subbranchId BIGINT,
    creditUserId BIGINT,
    tradeId BIGINT,
    amount DECIMAL(11,2),
    couponAmount DECIMAL(9,2),
    recordType INTEGER,
    isPay INTEGER,
    payType VARCHAR(4000)
);
