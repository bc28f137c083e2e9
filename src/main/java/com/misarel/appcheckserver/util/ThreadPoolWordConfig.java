/*
 * Defines the executor used for asynchronous Word export, registered under both wordExecutor and
 * taskExecutor so it also serves as Spring's default async executor. Ten core threads run first;
 * further tasks queue until 200 are waiting, and only then do threads grow toward 100. Extra
 * threads end after one idle second.
 */
package com.misarel.appcheckserver.util;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync
public class ThreadPoolWordConfig {

    private static final int CORE_POOL_SIZE = 10;                    //线程池活动的线程数
    private static final int MAX_POOL_SIZE = 100;                   //线程池最大线程数
    private static final int KEEP_ALIVE_TIME = 1;                   //线程存活时间, 对超过核心数的线程起作用
    private static final int QUEUE_CAPACITY = 200;                  //存放等待执行的任务数量
    private static final String THREAD_NAME_PREFIX = "Word-Async-Service-"; //线程名称前缀

    /**
     * 异步调用自定义线程池,用于word 文件导出;
     * 单独定义线程池,便于与其他线程池分开维护.
     * */
    @Bean({"wordExecutor", "taskExecutor"})
    public ThreadPoolTaskExecutor taskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(CORE_POOL_SIZE);
        executor.setMaxPoolSize(MAX_POOL_SIZE);
        executor.setQueueCapacity(QUEUE_CAPACITY);
        executor.setKeepAliveSeconds(KEEP_ALIVE_TIME);
        executor.setThreadNamePrefix(THREAD_NAME_PREFIX);

        //拒绝处理策略: 由调用线程处理该任务
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

        executor.initialize();
        return executor;
    }
}
