/*
 * Holds one group of the expandable food list: its code, name and icon resource, plus the child
 * items handed to the library's group type. Equality compares code, name and icon.
 */
package cyrevex.food.nutrition.fragment.food;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * 用于实现多层展开的列表，每一个各自有自己类
 */
public class CategoryFood extends ExpandableGroup<ItemFood> {
    private String name ;
    private int code ;
    private int iconRes ;

    /**
     * 基本结构都是代码，类型和展开的列表
     */
    public CategoryFood(int code, String name, int iconRes, List<ItemFood> items) {
        super(name, items);
        this.name = name;
        this.code = code;
        this.iconRes = iconRes;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CategoryFood)){
            return false;
        }
        CategoryFood food = (CategoryFood) obj;
        return (this.getCode() == food.getCode()
                && this.getName().equals(food.getName())
                && this.getIconRes() == food.getIconRes());
    }

    /**
     * Agrees with equals, since equal groups share icon and name; name must be non-null both here
     * and in equals.
     */
    @Override
    public int hashCode() {
        return iconRes +name.hashCode();
    }
    public int getIconRes() {
        return iconRes;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
