package com.welvizo.lollipopmr.acommon.entity

//用户信息修改 emit
class UserInfoModifyEven
