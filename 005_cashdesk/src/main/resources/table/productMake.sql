-- product_make: columns of ProductMakeData
CREATE TABLE product_make (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    makeName VARCHAR(4000)
);
