CREATE TABLE test_item (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(32),
    amount DECIMAL(9,2),
    createTime TIMESTAMP
);
CREATE INDEX test_item_name_index ON test_item(name);
