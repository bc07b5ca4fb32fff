package com.evroro.dmsapollo.entities;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Common response envelope: an error code, a message and an untyped payload that callers convert
 * through the typed getters below.
 */
public class Result {
    @SerializedName("ErrorCode")
    private int errorCode;

    @SerializedName("Msg")
    private String msg;

    // Dùng Object để có thể nhận bất kỳ loại JSON nào (List, Object đơn lẻ, hoặc null)
    @SerializedName("Obj")
    private Object obj;

    public Object getObj() {
        return obj;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Hàm tiện ích để chuyển đổi giá trị Obj thành một List của các lớp Model.
     * Bao gồm kiểm tra null và kiểu dữ liệu để tránh lỗi ClassCastException.
     *
     * @param clazz Lớp của đối tượng trong danh sách mà bạn muốn chuyển đổi.
     * @param <T>   Kiểu chung của đối tượng.
     * @return Một List chứa các đối tượng kiểu T, hoặc một List rỗng nếu không có dữ liệu hợp lệ.
     */
    private <T> List<T> convertObjectToList(Class<T> clazz) {
        // A fresh Gson per call, so the method keeps no shared state between calls.
        Gson gson = new Gson();
        List<T> resultList = new ArrayList<>();

        if (this.obj == null) {
            return resultList; // Trả về list rỗng nếu obj là null
        }

        // A payload that is a single object, a string or a number is not a List, so it is skipped
        // and an empty list is returned.
        if (this.obj instanceof List) {
            List<?> rawList = (List<?>) this.obj;
            for (Object item : rawList) {
                // Gson reads untyped JSON objects into an Object field as LinkedTreeMap; each one
                // goes back to JSON text so it can be bound to clazz.
                if (item instanceof LinkedTreeMap) {
                    String jsonString = gson.toJson(item);
                    try {
                        resultList.add(gson.fromJson(jsonString, clazz));
                    } catch (JsonSyntaxException e) {
                        // A bad element is logged and dropped, so the result may hold fewer items
                        // than the source list.
                        System.err.println("Lỗi khi chuyển đổi JSON sang " + clazz.getSimpleName() + ": " + e.getMessage());
                    }
                } else {
                    // Nested arrays, strings, numbers and nulls land here; a JSON null element
                    // makes item null, and item.getClass() then throws.
                    System.err.println("Cảnh báo: Phần tử trong danh sách không phải LinkedTreeMap. Kiểu: " + item.getClass().getName());
                }
            }
        }

        return resultList;
    }

    // Getters riêng biệt cho từng loại đối tượng
    public List<HistoryDisplayTracking> getHistoryDisplayTracking() {
        // Builds a new list on every call; callers that read it repeatedly should keep the result.
        return convertObjectToList(HistoryDisplayTracking.class);
    }

    public List<HistoryAccumulate> getHistoryAccumulate() {
        return convertObjectToList(HistoryAccumulate.class);
    }

}
