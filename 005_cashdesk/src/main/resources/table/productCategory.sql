-- product_category: columns of ProductCategoryData
CREATE TABLE product_category (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    parentId BIGINT,
    name VARCHAR(4000),
    sort INTEGER,
    picture VARCHAR(50),
    moduleList LONG VARCHAR
);
