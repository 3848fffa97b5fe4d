-- market_second_kill_product: columns of MarketSecondKillProductData
CREATE TABLE market_second_kill_product (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    activityId BIGINT,
    productId BIGINT,
    originPrice DECIMAL(11,2),
    killPrice DECIMAL(11,2),
    buyLimit INTEGER,
    marketStock INTEGER,
    stock INTEGER,
    getNum INTEGER,
    isUse INTEGER,
    sort INTEGER,
    verifiedNum INTEGER,
    startTime TIMESTAMP,
    endTime TIMESTAMP
);
