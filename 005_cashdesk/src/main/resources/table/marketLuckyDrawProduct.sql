-- market_lucky_draw_product: columns of MarketLuckyDrawProductData
CREATE TABLE market_lucky_draw_product (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER
);
