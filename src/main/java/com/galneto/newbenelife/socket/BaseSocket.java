package com.galneto.newbenelife.socket;

/**
 * SocketManager 与 DomainSocketManager 共用的基类
 */
public class BaseSocket {
}
