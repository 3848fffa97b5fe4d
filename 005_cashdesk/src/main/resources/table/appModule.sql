-- app_module: columns of AppModuleData
CREATE TABLE app_module (
    id BIGINT PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INTEGER,
    isDelete INTEGER,
    moduleKey VARCHAR(4000),
    moduleName VARCHAR(4000),
    isLock INTEGER,
    sort INTEGER,
    index INTEGER
);
