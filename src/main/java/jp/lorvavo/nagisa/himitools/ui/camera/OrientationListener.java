/*
 * Sensor listener that combines accelerometer and magnetic-field readings into a rotation matrix,
 * remaps it for a device held upright, and keeps the resulting azimuth, pitch and roll in radians.
 * getX, getY and getZ give these in whole degrees, and getRoundedRoll snaps the roll to a
 * right-angle step for rotating saved photos. The latest reading of each sensor is kept between
 * events, so each update uses the newest value from both.
 */
package jp.lorvavo.nagisa.himitools.ui.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * カメラ用端末傾きセンサリスナ
 *
 */
public class OrientationListener implements SensorEventListener {
    /**
     * 行列のサイズ
     */
    private static final int MATRIX_SIZE = 16;

    /**
     * 重力センサの値
     */
    private float[] accelerometerValues = new float[3];
 
    /**
     * 地磁気センサの値
     */
    private float[] magneticValues = new float[3];

    /**
     * 方向センサの値
     */
    private float[] orientationValues = new float[3];

 
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { 
    }
 
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] inR = new float[MATRIX_SIZE];
        float[] outR = new float[MATRIX_SIZE];
        float[] inclination = new float[MATRIX_SIZE];
    	switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
            // 加速度センサの出力値を随時格納します。 
            accelerometerValues = event.values.clone();
            break;
                      
            case Sensor.TYPE_MAGNETIC_FIELD:
            // 地磁気センサの出力値を随時格納します。 
            magneticValues = event.values.clone();
            break;
             
            default:
            break;
        }

        // Both arrays start non-null, so this runs on every event; until each sensor has reported,
        // one input is still all zeros.
        if (magneticValues != null && accelerometerValues != null) {
            SensorManager.getRotationMatrix(inR, inclination,
            		accelerometerValues, magneticValues);
            //縦持ちでセンサーの値が取れるようにする
            SensorManager.remapCoordinateSystem(inR,  
            		SensorManager.AXIS_X,
            		SensorManager.AXIS_Z,
                    outR);
            SensorManager.getOrientation(outR, orientationValues);
        }
    }
    
    /**
     * Rounds toward negative infinity, e.g. -0.5 rad is about -28.6 degrees and becomes -29.
     */
    private int radianToDegree(float rad){ return (int) Math.floor( Math.toDegrees(rad)); }
    
    public int getX(){return radianToDegree(orientationValues[0]);}
    public int getY(){return radianToDegree(orientationValues[1]);}
    public int getZ(){return radianToDegree(orientationValues[2]);}
    
    /**
     * Buckets of 90 degrees centred on the right angles, with the sign flipped: -170 gives 180,
     * -90 gives 90, 30 gives 0, 100 gives -90; values outside (-225, 225] give 0.
     */
    private float roundOrientationDegree(float roll){
    	float result = 0;
    	if(-225<roll && roll <=-135){
    		result =  180;
    	}else if(-135<roll && roll<=-45){
    		result =  90;
    	}else if(-45<roll && roll<=45){
    		result =  0;
    	}else if(45<roll && roll<=135){
    		result =  -90;
    	}else if(135<roll && roll<=225){
    		result =  -180;
    	}
    	return result;
    }
    
    public float getRoundedRoll(){
    	return roundOrientationDegree(getZ());
    }
}
