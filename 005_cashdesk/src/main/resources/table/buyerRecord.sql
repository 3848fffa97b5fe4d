-- buyer_record: columns of BuyerRecordData
CREATE TABLE buyer_record (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    tradeId BIGINT,
    userId BIGINT,
    reasonId BIGINT,
    moduleKey VARCHAR(4000),
    reason VARCHAR(4000),
    consumerName VARCHAR(4000),
    consumerPhone VARCHAR(4000),
    type INTEGER,
    amount DECIMAL(11,2)
);
