-- product_price_condition: columns of ProductPriceConditionData
CREATE TABLE product_price_condition (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    productPriceSettingId BIGINT,
    limitUseTime LONG VARCHAR,
    moduleKeyList LONG VARCHAR,
    tableId LONG VARCHAR,
    memberLevelId LONG VARCHAR,
    payTypeKey LONG VARCHAR
);
