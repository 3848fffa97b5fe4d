-- shopping_cart: columns of ShoppingCartData
CREATE TABLE shopping_cart (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    tableId BIGINT,
    status INTEGER,
    peopleNum INTEGER,
    orderFrom INTEGER,
    productList LONG VARCHAR
);
