/*
 * Base for controllers: subclasses get the current servlet request and response by injection, a
 * Gson field that this class never assigns, and ResultEntity, which collects key/value pairs into
 * one map through chained calls.
 */
package com.misarel.appcheckserver.controller.base;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基类控制器
 */
public class BaseController {
    /**
     * Spring injects a proxy that resolves to the request of the calling thread, so one controller
     * instance can serve concurrent requests; the response field below works the same way.
     */
    @Autowired
    public HttpServletRequest request;

    @Autowired
    public HttpServletResponse response;

    public Gson gson;

    /**
     * 返回数据封装
     */
    public static class ResultEntity {
        private Map result = new HashMap();


        /**
         * 存放返回参数，返回JSON类型
         *
         * @param key key
         * @param obj 值
         * @return ResultEntity
         */
        public ResultEntity putResult(String key, Object obj) {
            this.result.put(key, obj);
            // Returning this lets calls chain; putting a key that is already present replaces its
            // earlier value.
            return this;
        }


        /**
         * 获取返回结果
         *
         * @return Map
         */
        public Map getResult() {
            return result;
        }
    }
}
