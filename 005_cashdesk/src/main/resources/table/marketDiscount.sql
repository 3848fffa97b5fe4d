-- market_discount: columns of MarketDiscountData
CREATE TABLE market_discount (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    subbranchId BIGINT,
    memberLevelId BIGINT,
    isHolidayUse INTEGER,
    moduleKey VARCHAR(4000),
    limitPayList VARCHAR(4000),
    limitProduct LONG VARCHAR,
    limitCategory LONG VARCHAR,
    discount DECIMAL(14,3),
    mostExchangeAmount DECIMAL(11,2),
    limitLeastCost DECIMAL(11,2),
    limitUseTime LONG VARCHAR
);
