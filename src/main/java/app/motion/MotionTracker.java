/*
 * Keeps a short shared history of location samples and turns it into a sampling delay: callers
 * feed samples through addPoint and ask getUpdateInterval for the next interval. Both methods lock
 * the single instance, so they see the same list, and the motion state is rewritten only inside
 * getUpdateInterval.
 */
package app.motion;

import java.util.LinkedList;

public final class MotionTracker {
 
    private MotionState state = MotionState.UNKNOW;
    private LinkedList<LocationSample> points = new LinkedList<LocationSample>();    
    private static MotionTracker instance = new MotionTracker();

    private MotionTracker() {
	}

    public static MotionTracker getInstance() {
    	return instance;
    }
 
    /** 添加跟踪点 */
    public synchronized int addPoint(LocationSample point) {
    	// A null point leaves the list as it is and just returns its size, and trimming to nine
    	// before adding caps the list at ten samples.
    	if (point != null) {
			//移除过期数据
			while (points.size() > 9) 
				points.remove(0);
			// Only leading samples are dropped, and the loop stops at the first one within three
			// minutes or within 500 m of the new point. For example, a head sample 4 min older and
			// 600 m away is removed, but one 4 min older and 200 m away stops the loop.
			while (points.size() > 0) {
				LocationSample exp = points.getFirst();
				long elapsedTime = point.time - exp.time;
				double distance = GeoUtils.distance(exp.location.getLatitude(), exp.location.getLongitude(), point.location.getLatitude(), point.location.getLongitude());
				//超过3分钟且距离超过500米的旧点才移除
				boolean valid = elapsedTime <= 3 * 60 * 1000 || !(distance > 500);			
				if (valid)			
					break;
				points.remove(0);
			}
    	
			//添加到列表
	        points.add(new LocationSample(point));
    	}
		return points.size();
    }

    /** 计算采点间隔（毫秒） */
    public synchronized long getUpdateInterval() {
		double velocity = 0.0, mean = 0.0;
		long totalT = 0;
		if (points.size() >= 2) {
			//计算速度
			final int last = points.size() - 1;
			LocationSample point1 = points.get(last);
			LocationSample point2 = points.get(last - 1);
			// Equal timestamps are replaced by 500 ms so the division has a nonzero time; 15 m
			// over 5000 ms gives 3.0 m/s.
			long elapsedTime = point1.time != point2.time ? point1.time - point2.time : 500;
			double distance = GeoUtils.distance(point2.location.getLatitude(), point2.location.getLongitude(), point1.location.getLatitude(), point1.location.getLongitude());
			velocity = (distance / elapsedTime) * 1000;   //米/秒
		}			
		
		if (points.size() >= 2) {
			//计算平均速度
			final int nums = points.size();
			double totalDistance = 0.0;
			for (int i = 1; i < nums; i++) {
				LocationSample node1 = points.get(i);
				LocationSample node2 = points.get(i - 1);
				double distance = GeoUtils.distance(node2.location.getLatitude(), node2.location.getLongitude(), node1.location.getLatitude(), node1.location.getLongitude());
				totalDistance += distance;
				totalT += node1.time - node2.time;
			}
			mean = totalT <= 0 ? 0.0 : (totalDistance / totalT) * 1000;   //米/秒
		}
		
		long totalTickT = 0;
		if (points.size() >= 2) {
			LocationSample start = points.getFirst();
			LocationSample end = points.getLast();
			totalTickT = end.time - start.time;
		}
		
    	final int size = points.size();
		if (size >= 2) {
	    	// With 8 samples, velocity 2 and mean 5, the state is STATIC and 90000 ms is returned;
	    	// with 5 samples over 2 minutes, velocity 1 and mean 4, it is MOVE and 30000 ms.
	    	if (size > 6 && velocity < 3.0 && mean < 6.0) {
	    		state = MotionState.STATIC;
	    	} else if (totalTickT <= 1 * 60 * 1000 || !(velocity < 3.0) || !(mean < 3.0)) {
	    		//时间跨度不足1分钟，或速度、平均速度不低于3米/秒，视为移动
	    		state = MotionState.MOVE;
			} else 
				state = MotionState.STATIC;
   		} else
   			state = MotionState.UNKNOW;
		
    	if (state != MotionState.STATIC)
    		return 30 * 1000; //30S 
    	return 90 * 1000; //90S
    }
    
    //运动状态枚举
    enum MotionState {
        UNKNOW, MOVE, STATIC;
    }
}
