-- order_detail_property: columns of OrderDetailPropertyData
CREATE TABLE order_detail_property (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    orderDetailId BIGINT,
    propertyId BIGINT,
    chooseId BIGINT,
    type INTEGER,
    propertyName VARCHAR(4000),
    chooseName VARCHAR(4000),
    plusPrice DECIMAL(11,2)
);
