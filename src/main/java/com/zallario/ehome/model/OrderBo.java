/*
 * Combines an order, a receiving address, a service and customer info into one object. The xUtils
 * annotations map it to the "orderbo" table, keyed by id. Each of the four parts starts as a new
 * empty instance, so the getters return non-null parts until a setter stores null.
 */
package com.zallario.ehome.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="orderbo")
public class OrderBo implements Serializable {
    /**
     * id is the only field without a default, so it stays null until set.
     */
    @Id(column ="id")
    private Integer id;
    private OrderVo orderVo = new OrderVo();
    private ReceivingAddressVo receivingAddressVo = new ReceivingAddressVo();
    private ServiceVo serviceVo = new ServiceVo();
    private CustomerInfoVo customerInfoVo = new CustomerInfoVo();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public OrderVo getOrderVo() {
        return orderVo;
    }

    public void setOrderVo(OrderVo orderVo) {
        this.orderVo = orderVo;
    }

    public ReceivingAddressVo getReceivingAddressVo() {
        return receivingAddressVo;
    }

    public void setReceivingAddressVo(ReceivingAddressVo receivingAddressVo) {
        this.receivingAddressVo = receivingAddressVo;
    }

    public ServiceVo getServiceVo() {
        return serviceVo;
    }

    public void setServiceVo(ServiceVo serviceVo) {
        this.serviceVo = serviceVo;
    }

    public CustomerInfoVo getCustomerInfoVo() {
        return customerInfoVo;
    }

    public void setCustomerInfoVo(CustomerInfoVo customerInfoVo) {
        this.customerInfoVo = customerInfoVo;
    }
}
