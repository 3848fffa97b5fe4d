-- order_detail_method: columns of OrderDetailMethodData
CREATE TABLE order_detail_method (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    orderDetailId BIGINT,
    methodId BIGINT,
    chooseId BIGINT,
    type INTEGER,
    methodName VARCHAR(4000),
    chooseName VARCHAR(4000),
    plusPrice DECIMAL(11,2)
);
