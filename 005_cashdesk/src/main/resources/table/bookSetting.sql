-- book_setting: columns of BookSettingData
CREATE TABLE book_setting (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    mealTime INTEGER
);
