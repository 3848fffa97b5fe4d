-- product_price_setting: columns of ProductPriceSettingData
CREATE TABLE product_price_setting (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    settingName VARCHAR(4000),
    settingType INTEGER,
    productCount INTEGER,
    settingDiff DECIMAL(11,2),
    priceDetail LONG VARCHAR
);
