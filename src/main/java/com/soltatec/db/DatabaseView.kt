package com.soltatec.db

/**
 *  字段：
 *  value: 视图的查询SQL语句
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DatabaseView(val value : String)
